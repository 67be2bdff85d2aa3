package de.bririvan.smartutils.config;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The ConfigManager handles the management part for handling the configuration
 * files.
 */
public class ConfigManager {

	/**
	 * The path to the configuration folder.
	 */
	public static final File CONFIG_DIR = new File("./config");

	/**
	 * Logger
	 */
	private static Logger LOG;

	/**
	 * Gets the logger.
	 * 
	 * @return the logger
	 */
	private static Logger getLogger() {
		if (LOG == null) {
			LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ConfigManager.class.getSimpleName());
		}
		return LOG;
	}

	/**
	 * Check free space.
	 *
	 * @throws Exception the exception
	 */
	public static void checkFreeSpace() throws Exception {
		getLogger().info("checkFreeSpace()");

		// try to load settings from application configuration file.  default value is 1024 MB
		long freeSpaceInMb = 1024;
		// A missing user config, an empty value or a non-numeric value all leave the 1024 MB
		// default in place; the cause is only logged, never rethrown.
		try {
			Properties userConfig = ConfigManager.getConfig("user");
			String valueString = userConfig.getProperty("freeSpaceInMb");
			if (valueString != null && !valueString.isEmpty()) {
				freeSpaceInMb = Long.parseLong(valueString);
			}
		} catch (Throwable t) {
			getLogger().info("checkFreeSpace() - " + t.getMessage(), t);
		}

		checkFreeSpace(freeSpaceInMb);
	}

	/**
	 * Check free space.
	 *
	 * @param freeSpaceInMb the free space in MB
	 * @throws Exception the exception
	 */
	public static void checkFreeSpace(long freeSpaceInMb) throws Exception {
		getLogger().debug("checkFreeSpace(" + freeSpaceInMb + ")");

		File rootPath = new File(".");
		checkFreeSpace(rootPath, freeSpaceInMb);
	}

	/**
	 * Check free space.
	 *
	 * @param path the path
	 * @param freeSpaceInMb the free space in MB
	 * @throws Exception the exception
	 */
	public static void checkFreeSpace(File path, long freeSpaceInMb) throws Exception {
		getLogger().debug("checkFreeSpace('" + path + "', " + freeSpaceInMb + ")");

		// The canonical form turns "." into an absolute path, so the message names the real
		// location instead of ".".
		path = path.getCanonicalFile();
		String rootPathSt = path.toString();
		int idx;
		// On paths with a drive prefix the name is cut to what precedes the first colon, e.g.
		// "C:\data" becomes "C"; it is used only in the log and exception text.
		if ((idx = rootPathSt.indexOf(":")) > 0) {
			rootPathSt = rootPathSt.substring(0, idx);
		}

		// Bytes to MB with truncation, e.g. 1,572,864,000 bytes gives 1500. The check fails only
		// when strictly less than the required amount is free.
		long currentFreeSpaceInMb = (path.getFreeSpace() / 1024 / 1024);
		if (currentFreeSpaceInMb < freeSpaceInMb) {
			getLogger().error("checkFreeSpace() - not enough free space on '" +
			                  rootPathSt + "', '" + currentFreeSpaceInMb +
							  "' MB of '" + freeSpaceInMb + "' MB are available");

			// Arguments go in the order path, required MB, available MB; the bundle text must
			// place them accordingly.
			throw new Exception(BundleUtilConfigImpl.getInstance().getString("ConfigManager.Exception.FreeSpace.text",
		                                                                     rootPathSt, freeSpaceInMb, currentFreeSpaceInMb));
		}
	}

	/**
	 * Gets the configurations.
	 *
	 * @param configName the config name
	 * @return the config
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Properties getConfig(String configName) throws FileNotFoundException, IOException {
		return getConfig(configName, false);
	}

	/**
	 * Gets the configurations.
	 *
	 * @param configName the config name
	 * @param supperessConfigNotFound quite exception if config file was not found
	 * @return the config
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Properties getConfig(String configName, boolean supperessConfigNotFound) throws FileNotFoundException, IOException {
		getLogger().trace("getConfig('" + configName + ", " + supperessConfigNotFound + "')");

		Properties cfg = new Properties();
		File configFile = new File(CONFIG_DIR, configName + ".properties");
		// When suppressed, a missing file yields an empty Properties and a warning; any other read
		// error still propagates.
		try (FileReader r = new FileReader(configFile)) {
			cfg.load(r);
		} catch (FileNotFoundException fne) {
			if (!supperessConfigNotFound) {
				throw fne;
			}
			getLogger().warn("getConfig(...) - config file '" + configFile + "' was not found");
		}

		return cfg;
	}

	/**
	 * Gets the configurations.
	 *
	 * @param configFile the config file
	 * @return the config
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Properties getConfig(File configFile) throws FileNotFoundException, IOException {
		return getConfig(configFile, false);
	}

	/**
	 * Gets the configurations.
	 *
	 * @param configFile the config file
	 * @param supperessConfigNotFound quite exception if config file was not found
	 * @return the config
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Properties getConfig(File configFile, boolean supperessConfigNotFound) throws FileNotFoundException, IOException {
		getLogger().trace("getConfig('" + configFile + ", " + supperessConfigNotFound + "')");

		Properties cfg = new Properties();
		// Same missing-file handling as the name-based overload, but the file is used as given
		// rather than resolved under CONFIG_DIR.
		try (FileReader r = new FileReader(configFile)) {
			cfg.load(r);
		} catch (FileNotFoundException fne) {
			if (!supperessConfigNotFound) {
				throw fne;
			}
			getLogger().warn("getConfig(...) - config file '" + configFile + "' was not found");
		}

		return cfg;
	}

	/**
	 * Gets the configurations.
	 *
	 * @param config the config
	 * @param configName the config name
	 * @return the config
	 */
	public static Properties getConfig(Properties config, String... configName) {
		getLogger().debug("getConfig(Properties, String...)");
		getLogger().trace("getConfig(" + (config == null ? "null" : "Properties[" + config.size() + "]") + ", " +
		                                 (configName == null ? "null" : "String...[" + configName.length + "]") + ")");


		return getConfig(config, 0, configName);
	}

	/**
	 * Gets the configurations.
	 *
	 * @param config the config
	 * @param deletePreConfigNames the number of leading configuration names to strip from the keys
	 * @param configName the config name
	 * @return the config
	 */
	public static Properties getConfig(Properties config, int deletePreConfigNames, String... configName) {
		getLogger().debug("getConfig(Properties, boolean, String...)");
		getLogger().trace("getConfig(" + (config == null ? "null" : "Properties[" + config.size() + "]") + ", " +
		                  deletePreConfigNames + ", " +
		                  (configName == null ? "null" : "String...[" + configName.length + "]") + ")");


		Properties cfg = new Properties();
		// Null input, no names, or more names to strip than given all give an empty result; a
		// negative strip count behaves like zero.
		if (config == null || configName == null || configName.length < 1 || deletePreConfigNames > configName.length) {
			return cfg;
		}

		// Joined first deletePreConfigNames names; only this part plus its dot is removed from
		// matching keys.
		String preConfignamesStringToDelte = "";
		if (deletePreConfigNames > 0) {
			preConfignamesStringToDelte = configName[0];
			for (int i = 1; i < deletePreConfigNames; i++) {
				preConfignamesStringToDelte += "." + configName[i];
			}
		}

		String configNameString = configName[0];
		for (int i = 1; i < configName.length; i++) {
			configNameString += "." + configName[i];
		}

		// Only keys under the full joined name plus a dot are taken; a key equal to the joined
		// name itself is skipped. With names "net","proxy", "net.proxy.port" becomes "proxy.port"
		// when stripping one name, and "port" when stripping none or both.
		for (String k : config.stringPropertyNames()) {
			if (k.startsWith(configNameString + ".")) {
				if (deletePreConfigNames > 0) {
					cfg.put(k.substring(preConfignamesStringToDelte.length() + 1), config.get(k));
				} else {
					cfg.put(k.substring(configNameString.length() + 1), config.get(k));
				}
			}
		}

		return cfg;
	}

	/**
	 * Save configurations.
	 *
	 * @param configs the configs
	 * @param configName the config name
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveConfig(Properties configs, String configName) throws FileNotFoundException, IOException {
		saveConfig(configs, configName, null);
	}

	/**
	 * Save configurations.
	 *
	 * @param configs the configs
	 * @param configName the config name
	 * @param comment the comment
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveConfig(Properties configs, String configName, String comment) throws FileNotFoundException, IOException {
		getLogger().debug("saveConfig(String, Properties)");
		getLogger().trace("saveConfig(" + (configs == null ? "null" : "Properties[" + configs.size() + "]") + ", '" + (configName == null ? "null" : configName) + "')");

		if (!CONFIG_DIR.exists()) {
			CONFIG_DIR.mkdirs();
		}

		// Resolved under CONFIG_DIR with ".properties" appended; the FileWriter truncates, so
		// afterwards the file holds only the entries in configs.
		File configFile = new File(CONFIG_DIR, configName + ".properties");
		if (!configFile.exists()) {
			configFile.createNewFile();
		}

		try (FileWriter w = new FileWriter(configFile)) {
			configs.store(w, comment);
		}
	}

	/**
	 * Save configurations.
	 *
	 * @param configFile the config file
	 * @param configs the configs
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveConfig(File configFile, Properties configs) throws FileNotFoundException, IOException {
		saveConfig(configFile, configs, null);
	}

	/**
	 * Save configurations.
	 *
	 * @param configFile the config file
	 * @param configs the configs
	 * @param comment the comment
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveConfig(File configFile, Properties configs, String comment) throws FileNotFoundException, IOException {
		getLogger().debug("saveConfig(File, Properties)");
		getLogger().trace("saveConfig('" + ((configFile == null) ? "null" : configFile.toString()) + "', " + (configs == null ? "null" : "Properties[" + configs.size() + "]") + ")");

		if (configFile.getParentFile() != null && !configFile.getParentFile().exists()) {
			configFile.getParentFile().mkdirs();
		}

		if (!configFile.exists()) {
			configFile.createNewFile();
		}

		try (FileWriter w = new FileWriter(configFile)) {
			configs.store(w, comment);
		}
	}

	/**
	 * Save xml configurations.
	 *
	 * @param config the config
	 * @param configName the config name
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveXmlConfig(String config, String configName) throws FileNotFoundException, IOException {
		getLogger().debug("saveXmlConfig(String, String)");
		getLogger().trace("saveXmlConfig(" + (config == null ? "null" : "String[" + config.length() + "]") + ", '" + configName + "')");

		if (!CONFIG_DIR.exists()) {
			CONFIG_DIR.mkdirs();
		}

		// Content is written verbatim without parsing, replacing any previous file; getXmlConfig
		// reads it back under the same name.
		File configFile = new File(CONFIG_DIR, configName + ".xml");
		if (!configFile.exists()) {
			configFile.createNewFile();
		}

		try (FileWriter fw = new FileWriter(configFile)) {
			fw.append(config);
		}
	}

	/**
	 * Gets the xml configurations.
	 *
	 * @param configName the config name
	 * @return the xml config
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the SAX exception
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static Document getXmlConfig(String configName) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		getLogger().debug("getXmlConfig(String)");
		getLogger().trace("getXmlConfig('" + configName + "')");

		File configFile = new File(CONFIG_DIR, configName + ".xml");

		// Each setFeature call throws ParserConfigurationException if the factory does not support
		// that feature, so parsing never proceeds with it left enabled.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or load external DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(configFile);
	}

	/**
	 * Copy properties.
	 *
	 * @param sourceConfig the source config
	 * @param sourcePrefix the source prefix to strip or to select
	 * @param targetConfig the target config
	 * @param targetPrefix the target prefix to use
	 */
	public static void copyProperties(Properties sourceConfig, String sourcePrefix,
	                                  Properties targetConfig, String targetPrefix) {
		getLogger().debug("copyProperties(Properties, String, Properties, String)");
		getLogger().trace("copyProperties(" + (sourceConfig == null ? "null" :
		                                       "Properties[" + sourceConfig.size() + "]") +
		                  ", '" + sourcePrefix + "', " +
		                  (targetConfig == null ? "null" :
		                   "Properties[" + targetConfig.size() + "]") +
		                  ", '" + targetPrefix + "')");

		// Three prefix modes: null or empty copies every key with targetPrefix prepended;
		// otherwise only keys starting with sourcePrefix are copied, with that prefix swapped for
		// targetPrefix, e.g. "db.host" with "db." and "old." gives "old.host". Target keys of the
		// same name are overwritten.
		for (String sourceName : sourceConfig.stringPropertyNames()) {
			if (sourcePrefix == null) {
				targetConfig.put(targetPrefix + sourceName, sourceConfig.getProperty(sourceName));
				continue;
			}

			if (!sourcePrefix.isEmpty() && !sourceName.startsWith(sourcePrefix)) {
				continue;
			}

			String targetName = targetPrefix + sourceName.substring(sourcePrefix.length());
			targetConfig.put(targetName, sourceConfig.getProperty(sourceName));
		}
	}

	/**
	 * Gets the sub config.
	 *
	 * @param config the config
	 * @param key the key to get subconfig
	 * @param subConfig the sub config
	 * @throws Throwable the throwable
	 */
	public static void getSubConfig(Properties config, String key, ConfigurationAbstract subConfig) throws Throwable {
		// loadConfiguration clears the sub configuration's changed flag after loading.
		subConfig.loadConfiguration(getSubConfig(config, key));
	}

	/**
	 * Gets the sub config.
	 *
	 * @param config the config
	 * @param key the key to get subconfig
	 * @return the sub config
	 * @throws NumberFormatException the number format exception
	 */
	public static Properties getSubConfig(Properties config, String key) throws NumberFormatException {
		// Selects keys under key + "." and strips that prefix, e.g. key "net" turns "net.port"
		// into "port"; this is the inverse of writeSubConfig.
		return getConfig(config, 1, key);
	}

	/**
	 * Write sub config.
	 *
	 * @param dstPropteries the dst propteries
	 * @param key the key to save subconfig
	 * @param subConfig the sub config
	 * @throws Throwable the throwable
	 */
	public static void writeSubConfig(Properties dstPropteries, String key, ConfigurationAbstract subConfig) throws Throwable {
		// Saving into an empty Properties first isolates the sub configuration's keys so each can
		// be prefixed with key + "."; this also clears its changed flag.
		Properties temp = new Properties();
		subConfig.saveConfiguration(temp);
		ConfigManager.copyProperties(temp, "", dstPropteries, key + ".");
	}

	/**
	 * Gets the property as a list.
	 *
	 * @param config the applications configuration properties
	 * @param key the key to get
	 * @param list the list representation of the key
	 */
	public static void getProperty(Properties config, String key, List<String> list) {
		// The list serves as both default and output, so an unset key leaves its contents in
		// place, minus null or empty entries.
		getProperty(config, key, list, list, true);
	}

	/**
	 * Gets the property as a list.
	 *
	 * @param config the applications configuration properties
	 * @param key the key to get
	 * @param defaultValue the default value as list, used if the key is not set
	 * @param outList the result
	 * @param clearOutList clear the result list
	 */
	public static void getProperty(Properties config, String key, List<String> defaultValue, List<String> outList, boolean clearOutList) {
		// Must be built before the output list is cleared, because the single-list overload passes
		// one list as both default and output.
		String defaultValueString = getListAsString(defaultValue, ';');
		String valuesString = config.getProperty(key, defaultValueString);

		if (clearOutList) {
			outList.clear();
		}
		getStringAsList(valuesString, ';', outList);
	}
	
	/**
	 * Sets the property as a list.
	 * 
	 * @param config the applications configuration properties
	 * @param key the key to set
	 * @param value the list value representation of the key
	 */
	public static void setProperty(Properties config,String key, List<String> value) {
		// Null and empty elements are dropped when joining, so they do not survive a round trip
		// through the properties.
		config.setProperty(key, getListAsString(value, ';'));
	}
	

	/**
	 * Gets the string as a list.
	 *
	 * @param listString the list string
	 * @param delimiter the list delimiter
	 * @param outList the out list
	 */
	private static void getStringAsList(String listString, char delimiter, List<String> outList) {
		StringBuilder temp = new StringBuilder();
		// Null or empty input adds nothing and leaves outList as it was.
		if (listString == null || listString.isEmpty()) {
			return;
		}
		
		// Empty items between delimiters are kept, but a trailing empty item is dropped: "a;;b;"
		// gives "a", "", "b".
		for (char c : listString.toCharArray()) {
			if (c == delimiter) {
				outList.add(temp.toString());
				temp.setLength(0);
			} else {
				temp.append(c);
			}
		}

		if (temp.length() > 0) {
			outList.add(temp.toString());
		}
	}
	
	/**
	 * Gets the list as a string.
	 * 
	 * @param list the list
	 * @param delimiter the list delimiter
	 * @return the list as a string
	 */
	private static String getListAsString(List<String> list, char delimiter) {
		// Elements are not escaped, so an element that contains the delimiter reads back as
		// several elements.
		StringBuilder temp = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				if (s == null || s.isEmpty()) {
					continue;
				}

				if (temp.length() > 0) {
					temp.append(delimiter);
				}
				
				temp.append(s);
			}
		}

		return temp.toString();
	}
}
