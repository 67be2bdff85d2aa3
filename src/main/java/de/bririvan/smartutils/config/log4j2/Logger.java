/*
 * JAXB model of a log4j2 Logger element: a logger name, its level, the additivity flag and the
 * AppenderRef entries that say where its events go. The level defaults to "info" and is
 * lower-cased when set, while the name keeps its case. Constructors differ in which references
 * they add up front, and addAppenderRef adds more later.
 */
package de.bririvan.smartutils.config.log4j2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Mit Logger kann der Log-Level bestimmter Pakete gesetzt werden.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Logger
{

	/**
	 * Written as false unless changed, so this logger's events are not also handed to the
	 * appenders of parent loggers.
	 */
	@XmlAttribute(name = "additivity")
	private boolean additivity = false; // default: true
	@XmlAttribute(name = "level")
	private String level = Level.INFO.toString().toLowerCase();
	@XmlAttribute(name = "name")
	private String name;
	@XmlElement(name = "AppenderRef")
	private List<AppenderRef> appenderRefList = new ArrayList<>();

	public Logger() {
	}

	public Logger( String name )
	{
		this.name = name;
		// The ref "console" matches a Console built with any casing of that name, since both sides
		// are lower-cased.
		this.appenderRefList.add(new AppenderRef("console"));
	}

	public Logger( String name, AppenderRef appenderRef )
	{
		this.name = name;
		this.appenderRefList.add(appenderRef);
	}

	public Logger( String name, List<AppenderRef> appenderRefList )
	{
		this.name = name;
		for (AppenderRef appenderRef : appenderRefList)
		{
			// Entries are copied into this logger's own list, so the caller's list is not shared.
			this.appenderRefList.add(appenderRef);
		}

	}

	public Logger( String name, String level )
	{
		this.name = name;
		this.level = level.toLowerCase();
	}

	public Logger( String name, Level level )
	{
		this.name = name;
		this.level = level.toString().toLowerCase();
	}

	public Logger( String name, boolean nameIsAppender )
	{
		this.name = name;
		// Refers to an appender of the same name; for example, Logger("App", true) gets ref "app",
		// which matches RollingFile("App").
		if (nameIsAppender) appenderRefList.add(new AppenderRef(name));
	}


	// #########################################################

	public void addAppenderRef( AppenderRef appenderRef )
	{
		appenderRefList.add(appenderRef);
	}


	// #########################################################


	public boolean isAdditivity() {
		return additivity;
	}

	public void setAdditivity(boolean additivity) {
		this.additivity = additivity;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level.toLowerCase(); // Named Elements werden KleinGeschrieben ?
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AppenderRef> getAppenderRefList() {
		return appenderRefList;
	}

	public void setAppenderRefList(List<AppenderRef> appenderRefList) {
		this.appenderRefList = appenderRefList;
	}
}
