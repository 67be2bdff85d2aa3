/*
 * A JAXB marshaller listener that writes a fixed XML comment and a CRLF break before the first
 * marshalled object, and flushes the stream writer after each object. Stream write errors are
 * silently ignored.
 */
package de.bririvan.smartutils.logging;

import jakarta.xml.bind.Marshaller;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Marshaller.Listener for use with Marshaller.
 */
public class MarshallerListener
		extends Marshaller.Listener
{

	private final XMLStreamWriter xsw;
	private boolean first = true;

	public MarshallerListener (XMLStreamWriter xsw)
	{
		this.xsw = xsw;
	}

	@Override
	public void beforeMarshal (Object source)
	{
		try
		{
			if (first)
			{
				xsw.writeComment("Version 1.0.1");
				xsw.writeCharacters("\r\n");
			}
			first = false;
		}
		catch (XMLStreamException ex)
		{
		}
	}

	@Override
	public void afterMarshal (Object source)
	{
		try
		{
			xsw.flush();
		}
		catch (XMLStreamException ex)
		{
		}
	}

}
