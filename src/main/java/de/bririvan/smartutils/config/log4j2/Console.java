/*
 * JAXB model of the console appender, written as a Console element with name and target attributes
 * and a nested PatternLayout. Every path that sets the name lower-cases it, as AppenderRef does
 * with its ref. So "Console" and a reference to "console" resolve to the same appender.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Console
{

	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "target")
	private String target;

	@XmlElement(name = "PatternLayout")
	private PatternLayout patternLayout = new PatternLayout();

	public Console() {
	}

	public Console( String name )
	{
		this.name = name.toLowerCase();
	}

	public Console( String name, String target )
	{
		this.name = name.toLowerCase();
		// The target is stored exactly as given, unlike the name.
		this.target = target;
	}

	public Console( String name, String target, PatternLayout patternLayout )
	{
		this.name = name.toLowerCase();
		this.target = target;
		this.patternLayout = patternLayout;
	}

	// #######################################################

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name.toLowerCase();
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget( String target )
	{
		this.target = target;
	}

	public PatternLayout getPatternLayout()
	{
		return patternLayout;
	}

	public void setPatternLayout( PatternLayout patternLayout )
	{
		this.patternLayout = patternLayout;
	}

}
