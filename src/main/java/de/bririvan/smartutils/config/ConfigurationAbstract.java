package de.bririvan.smartutils.config;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The ConfigurationAbstract provides the base for handling application configurations.
 */
public abstract class ConfigurationAbstract {

	/**
	 * Logger
	 */
	private static final Logger LOG = LogManager.getLogger(
	                                      LoggerClassHolder.LOGGER_PREFIX + ConfigurationAbstract.class.getSimpleName());


	/**
	 * Property change support
	 */
	protected final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Changed flag
	 */
	private transient boolean changed = false;
    /**
     * Listener that marks this configuration as changed when an observed
     * configuration reports a change
     */
	protected PropertyChangeListener propertyChangedListener = evt -> {
        // Only a transition to true in an observed configuration is passed on; a reset to false
        // there does not clear this flag, and an already changed object ignores further events.
        // The value is compared by its text, so Boolean.TRUE and "true" both count.
        if (!isChanged() && evt.getPropertyName().equals("changed")) {
            if (evt.getNewValue() != null && evt.getNewValue().toString().equals("true")) {
                setChanged(true);
            }
        }
    };

	
	/*
	 * Load a configuration file by a file handle.
	 */
	public void loadConfiguration(File configFile) throws IOException, Throwable {
		// Throws FileNotFoundException if the file is missing, since the non-suppressing lookup is
		// used.
		loadConfiguration(ConfigManager.getConfig(configFile));
	}


	/*
	 * Load a configuration file by name.
	 */
	public void loadConfiguration(String configName) throws IOException, Throwable {
		loadConfiguration(ConfigManager.getConfig(configName));
	}


	/*
	 * Load a configuration from another ConfigurationAbstract object.
	 */
	public void loadConfiguration(ConfigurationAbstract config) throws Throwable {
		load(config);
		// Cleared after loading so that property events raised while loading do not leave a
		// freshly loaded configuration marked as changed.
		setChanged(false);
	}


	/*
	 * Load a configuration from a Property object.
	 */
	public void loadConfiguration(Properties config) throws Throwable {
		load(config);
		setChanged(false);
	}


	/**
	 * Save configuration to file.
	 * This method first tries to get an existing configuration
	 * and saves these loaded properties
	 *
	 * @param configFile the config file
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws Throwable the throwable
	 */
	public void saveConfiguration(File configFile) throws IOException, Throwable {
		saveConfiguration(configFile, true);
	}


	/**
	 * Save configuration to file.
	 *
	 * @param configFile the config file
	 * @param loadExistingProperties true to load existing properties
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws Throwable the throwable
	 */
	public void saveConfiguration(File configFile, boolean loadExistingProperties) throws IOException, Throwable {
		// Existing keys are read first so entries that save() does not write stay in the file; if
		// reading fails, including for a missing file, saving proceeds from an empty set.
		Properties props = new Properties();
		if (loadExistingProperties) {
			try {
				props = ConfigManager.getConfig(configFile);
			} catch (Throwable t) {
				LOG.warn("saveConfiguration(...) - failed to load properties file '" + configFile + "'", t);
			}
		}

		saveConfiguration(props);
		ConfigManager.saveConfig(configFile, props);
	}


	/**
	 * Save configuration to file.
	 * This method first tries to get an existing configuration
	 * and saves these loaded properties
	 *
	 * @param configName the config name
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws Throwable the throwable
	 */
	public void saveConfiguration(String configName) throws IOException, Throwable {
		saveConfiguration(configName, true);
	}


	/**
	 * Save configuration to file.
	 *
	 * @param configName the config name
	 * @param loadExistingProperties true to load existing properties
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws Throwable the throwable
	 */
	public void saveConfiguration(String configName, boolean loadExistingProperties) throws IOException, Throwable {
		// Same merge as the File overload, with the file resolved by name under the config folder.
		Properties props = new Properties();
		if (loadExistingProperties) {
			try {
				props = ConfigManager.getConfig(configName);
			} catch (Throwable t) {
				LOG.warn("saveConfiguration(...) - failed to load config '" + configName + "'", t);
			}
		}

		saveConfiguration(props);
		ConfigManager.saveConfig(props, configName);
	}


	/**
	 * Save configuration to a Property object.
	 *
	 * @param config the config
	 * @throws Throwable the throwable
	 */
	public void saveConfiguration(Properties config) throws Throwable {
		save(config);
		setChanged(false);
	}


	/**
	 * Load the data from a config object.
	 *
	 * @param config the config
	 * @throws Throwable the throwable
	 */
	protected abstract void load(ConfigurationAbstract config) throws Throwable;


	/**
	 * Load all config keys from a Properties object into this classes beans.
	 *
	 * @param config the config
	 * @throws Throwable the throwable
	 */
	protected abstract void load(Properties config) throws Throwable;


	/**
	 * Save all beans to a Properties object.
	 *
	 * @param config the config
	 * @throws Throwable the throwable
	 */
	protected abstract void save(Properties config) throws Throwable;


	/**
	 * Fire property change.
	 *
	 * @param propertyName the property name
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		// After listeners hear of the property, the object is marked changed; the "changed" event
		// itself fires only on the first such change.
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		setChanged(true);
	}


	/**
	 * Fire property change.
	 *
	 * @param propertyName the property name
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		setChanged(true);
	}


	/**
	 * Fire property change.
	 *
	 * @param propertyName the property name
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		setChanged(true);
	}


	/**
	 * Checks if is changed.
	 *
	 * @return true, if is changed
	 */
	public boolean isChanged() {
		return changed;
	}


	/**
	 * Sets the changed.
	 *
	 * @param changed the new changed
	 */
	public void setChanged(boolean changed) {
		// Arguments are evaluated left to right, so the old value is captured before the
		// assignment. PropertyChangeSupport fires nothing when old and new values are equal, so
		// listeners see only real transitions.
		propertyChangeSupport.firePropertyChange("changed", this.changed, this.changed = changed);
	}


	/**
	 * Adds the property change listener.
	 *
	 * @param listener the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}


	/**
	 * Removes the property change listener.
	 *
	 * @param listener the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
