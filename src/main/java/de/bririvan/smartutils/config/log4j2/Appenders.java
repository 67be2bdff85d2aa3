/*
 * Holds the appenders of a log4j2 configuration for JAXB: at most one Console element and any
 * number of RollingFile elements, each list entry written as its own RollingFile element.
 * Configuration adds rolling files through getRollingFiles(), so the list must stay mutable and
 * non-null.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste aller definierten Appender
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Appenders
{

	// enthält alle Appenders (Console und File)

	@XmlElement(name = "Console")
	private Console console;
	@XmlElement(name = "RollingFile")
	private List<RollingFile> rollingFiles = new ArrayList<RollingFile>();

	public Appenders() {
	}

	public Appenders( Console console )
	{
		this.console = console;
	}

	public Appenders( Console console, List<RollingFile> rollingFiles )
	{
		this.console = console;
		// The caller's list is kept, not copied, so later changes through either reference are
		// shared.
		this.rollingFiles = rollingFiles;
	}

	// #########################################################

	public Console getConsole() {
		return console;
	}

	public void setConsole(Console console) {
		this.console = console;
	}

	public List<RollingFile> getRollingFiles() {
		return rollingFiles;
	}

	public void setRollingFiles(List<RollingFile> rollingFiles) {
		this.rollingFiles = rollingFiles;
	}
}
