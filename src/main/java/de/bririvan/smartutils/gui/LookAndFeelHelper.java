package de.bririvan.smartutils.gui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;

import java.awt.Color;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Installs FlatDarkLaf with optional accent colors derived from one base color.
 */
public class LookAndFeelHelper {

	/**
	 * Set the FlatDarkLaf look-and-feel by {@link UIManager}.<br>
	 * The scrollbar is painted with more rounded corners.
	 * 
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public static void setDarkLookAndFeel() 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		setDarkLookAndFeel((Color) null);
	}

	/**
	 * Set the FlatDarkLaf look-and-feel by {@link UIManager}. The color of the keyboard-focused components 
	 * is set to the lightened color of the specified baseColor.<br>
	 * The scrollbar is painted with more rounded corners.
	 * 
	 * @param baseColor the base color, or null to keep the default colors
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public static void setDarkLookAndFeel(Color baseColor) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// Hue and saturation stay fixed and only brightness is scaled (see shade). Example: base
		// brightness 0.6 gives focus 0.75 (x1.25), selection 0.72 (x1.2) and inactive selection 0.45
		// (x0.75).
		if (baseColor != null) {
			// HSV => HSB
			float hsb[] = new float[3];
			Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), hsb);
	
			Color c = shade(hsb, 1.25f);
			// Registered before setLookAndFeel so the properties apply when the look-and-feel
			// installs. The resource name combines the "virtual" package with the FlatDarkLaf
			// class name.
			FlatLaf.registerCustomDefaultsSource( "virtual",
				new VirtualResourceClassLoader(
					"virtual/FlatDarkLaf.properties",
					"Button.default.background=#" + hexColor(baseColor) + "\n" +
					"@selectionBackground=#" + hexColor(shade(hsb, 1.2f)) + "\n" +
					"@selectionInactiveBackground=#" + hexColor(shade(hsb, 0.75f)) + "\n" +
					"activeCaption=#" + hexColor(shade(hsb, 0.9f)) + "\n" +
					"Button.focusedBorderColor=#" + hexColor(c) + "\n" +
					"CheckBox.icon.focusedBorderColor=#" + hexColor(c) + "\n" +
					"CheckBox.icon.selectedFocusedBorderColor=#" + hexColor(c) + "\n" +
					"Component.focusedBorderColor=#" + hexColor(c) + "\n" +
					"Button.default.borderColor=#" + hexColor(c) + "\n" +
					"Button.default.focusColor=#" + hexColor(c) + "\n" +
					"Component.focusColor=#" + hexColor(c) + "\n" +
					"Button.default.hoverBorderColor=#" + hexColor(c = shade(hsb, 1.3f)) + "\n" +
					"Button.default.focusedBorderColor=#" + hexColor(c) + "\n" +
					"Component.linkColor=#" + hexColor(c = shade(hsb, 1.45f)) + "\n" +
					"ProgressBar.foreground=#" + hexColor(c) + "\n" +
					"TabbedPane.underlineColor=#" + hexColor(c) + "\n" +
					"TabbedPane.focusColor=$@background"
				)
			);
		}
		UIManager.setLookAndFeel(FlatDarkLaf.class.getName());
		// An arc of 999 exceeds any scrollbar width, which gives fully rounded ends.
		UIManager.put("ScrollBar.trackArc", 999);
		UIManager.put("ScrollBar.thumbArc", 999);
		UIManager.put("ScrollBar.trackInsets", new Insets(2, 4, 2, 4));
		UIManager.put("ScrollBar.thumbInsets", new Insets(2, 2, 2, 2));
	}

	/**
	 * The base colour with its brightness scaled, capped at 1; above 1 a channel would overflow
	 * into its neighbour and change the hue.
	 */
	private static Color shade(float[] hsb, float factor) {
		return Color.getHSBColor(hsb[0], hsb[1], Math.min(1f, hsb[2] * factor));
	}

	static String hexColor(Color color) {
		// Drops the alpha byte and pads to six digits. Example: Color(10,200,255) gives "0AC8FF".
		return String.format("%06X", color.getRGB() & 0xFFFFFF);
	}
	
	/**
	 * In-memory loader serving only the registered names. Any other name yields null. String data
	 * is encoded with the platform default charset.
	 */
	static class VirtualResourceClassLoader extends ClassLoader {
		
	    final Map<String, InputStream> resources = new HashMap<>();
	    
	    public VirtualResourceClassLoader(String resourceName, String resourceData) {
	    	this.addResource(resourceName, new ByteArrayInputStream(resourceData.getBytes()));
	    }
	    public VirtualResourceClassLoader(String resourceName, byte[] resourceData) {
	    	this.addResource(resourceName, new ByteArrayInputStream(resourceData));
	    }
	    public VirtualResourceClassLoader(String resourceName, InputStream resourceData) {
	    	this.addResource(resourceName, resourceData);
	    }

	    public final void addResource(String resourceName, String resourceData) {
	        this.resources.put(resourceName, new ByteArrayInputStream(resourceData.getBytes()));
	    }
	    public final void addResource(String resourceName, byte[] resourceData) {
	        this.resources.put(resourceName, new ByteArrayInputStream(resourceData));
	    }
	    public final void addResource(String resourceName, InputStream resourceData) {
	        this.resources.put(resourceName, resourceData);
	    }
	    
	    @Override
	    public InputStream getResourceAsStream(final String name) {
	        final InputStream is = this.resources.get(name);
	        // Rewound, so each load of the look-and-feel defaults reads the whole data again.
	        if (is instanceof ByteArrayInputStream) {
	            ((ByteArrayInputStream) is).reset();
	        }
	        return is;
	    }
	
	}

}
