package de.bririvan.smartutils.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Beispiel (Bundles mit noch gleichem key werden ueberschrieben
 * <code>
 *   final File f1 = new File("X:/wspace/soap/esm-beta/trunk/SmartUtils/src/test/resources/de/bririvan/util/bundle/TestMultiResourceBundle1.properties");
 *   final File f2 = new File("X:/wspace/soap/esm-beta/trunk/SmartUtils/src/test/resources/de/bririvan/util/bundle/TestMultiResourceBundle2.properties");
 *   final File f3 = new File("X:/wspace/soap/esm-beta/trunk/SmartUtils/src/test/resources/de/bririvan/util/bundle/TestMultiResourceBundle3.properties");
 *   final MultiResourceBundle rb = new MultiResourceBundle(f1, f2, f3);
 *   final Enumeration<String> keys = rb.getKeys();
 *   while (keys.hasMoreElements()) {
 *     final String key = keys.nextElement();
 *     System.out.println(""+key+"="+rb.getString(key));
 *   }
 * <code>
 *
 *
 */
public class MultiResourceBundle extends ResourceBundle {

	/**
	 * A single table for all sources. A key loaded later overwrites the same key from an earlier
	 * source.
	 */
	private final Properties lookup = new Properties();

	/**
	 * Erstellt einen {@link MultiResourceBundle} aus mehreren properties dateien.
	 *
	 * @param files ein oder mehrere property-dateien
	 * @throws IOException falls wir die dateien nicht laden koennen.
	 */
	public MultiResourceBundle(final File... files) throws IOException
	{
		if (files != null) {
			for (final File file : files) {
				if (file != null) {
					// Files are loaded in argument order, so the last file wins on duplicate keys.
					// Null entries are skipped.
					try (FileInputStream fis = new FileInputStream(file)) {
						lookup.load(fis);
					}
				}
			}
		}
	}

	/**
	 * Erstellt einen {@link MultiResourceBundle} aus mehreren properties dateien.
	 *
	 * @param bundleUri ein oder mehrere resourcen-namen (bundle) oder vollstaendige
	 * propertydatei-namen (folgend property file endungn / zB. "my.bundle" oder "my.bundle.properties")
	 * @throws IOException falls wir die dateien nicht laden koennen.
	 */
	public MultiResourceBundle(final String... bundleUri) throws IOException
	{
		if (bundleUri != null) {
			for (String name : bundleUri) {
				if (name != null) {
					// The suffix check ignores case. "my.bundle" becomes "my.bundle.properties",
					// which is looked up as a literal classpath resource name with the dots kept.
					if (!name.toUpperCase().endsWith(".PROPERTIES")) {
						name += ".properties";
					}
					try (InputStream is = MultiResourceBundle.class.getClassLoader().getResourceAsStream(name)) {
						// A missing resource fails like a missing file above.
						if (is == null) {
							throw new FileNotFoundException("Resource '" + name + "' not found!");
						}
						lookup.load(is);
					}
				}
			}
		}
	}

	/**
	 * Erstellt einen {@link MultiResourceBundle} aus mehreren property dateien.
	 *
	 * @param bundles ein oder mehrere java {@link ResourceBundle}s
	 * @throws IOException falls wir die dateien nicht laden koennen.
	 */
	public MultiResourceBundle(final ResourceBundle... bundles) throws IOException
	{
		if (bundles != null) {
			for (final ResourceBundle bundle : bundles) {
				if (bundle != null) {
					for (final String key : bundle.keySet()) {
						// keySet and getObject also cover each bundle's parent chain. Later
						// bundles overwrite earlier ones.
						lookup.put(key, bundle.getObject(key));
					}
				}
			}
		}
	}

	@Override
	protected Object handleGetObject(final String key) {
		if (key == null) {
			return null;
		}
		return lookup.get(key);
	}

	@Override
	public Enumeration<String> getKeys() {
		// Only this bundle's own table is listed; no parent keys are added.
		final Set<Object> keys = lookup.keySet();
		if (keys.size() < 1) {
			return Collections.emptyEnumeration();
		}
		return enumeration(keys);
	}

	private static Enumeration<String> enumeration(final Collection<Object> c) {
		return new Enumeration<String>() {
			private final Iterator<Object> i = c.iterator();
			public boolean hasMoreElements() { return i.hasNext(); }
			// Properties keys are Objects, so they are converted to String by concatenation.
			public String nextElement() { return ""+i.next(); }
		};
	}

}
