/*
 * Holds logger-name prefixes; the mutable one is prepended to simple class names to build logger
 * names.
 */
package de.bririvan.smartutils.core.log;

public class LoggerClassHolder
{
	public static final String LOGGER_PREFIX_TEST = "test.";
	public static final String LOGGER_PREFIX_SERVICE = "service.";
	public static final String LOGGER_PREFIX_GUI = "gui.";
	/**
	 * Read only when a logger is first created, so later changes don't rename existing loggers.
	 */
	public static String LOGGER_PREFIX = "";
}
