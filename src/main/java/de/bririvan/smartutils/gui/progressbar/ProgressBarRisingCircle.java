/*
 * Shows progress as a series of PNG frames, choosing one frame by percentage and optionally
 * drawing a text label on or under it. The createInstance factories pick an owning Dialog or Frame
 * for the constructors, which hand size and the cancel flag to ProgressBarAbstract. The overrides
 * initProgressBar and getProgressBarComponent build and expose the CircleAnimation panel. Callers
 * feed values through setProgress, which rescales them to a percentage, stores it with a label in
 * fields the panel reads while painting, and requests a repaint. Each Style names a frame set and
 * caches the last loaded frame, so bars built from the same constant share that cache.
 */
package de.bririvan.smartutils.gui.progressbar;

import de.bririvan.smartutils.core.log.LoggerClassHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The fields progress and progressString are written by setProgress and read by the inner
 * CircleAnimation on every paint, so the drawn frame follows the rescaled percentage rather than
 * the raw input.
 */
public class ProgressBarRisingCircle extends ProgressBarAbstract {
	
	/**
	 * Each preset passes an image name prefix, a rising step count, a font size and whether text
	 * is centred on the image. In every series the _25 presets use font 12 with text below the
	 * image, the _50 presets centre the text (font 12, or 11 in series 10 to 12) and the _100
	 * presets centre it with font 14. A preset with n rising steps needs frames numbered 0 through
	 * n.
	 */
	public static final Style STYLE_01_BL_S = new Style("pie_01_bl_25", 9, 12, false);
	public static final Style STYLE_01_BL_M = new Style("pie_01_bl_50", 9, 12, true);
	public static final Style STYLE_01_BL_L = new Style("pie_01_bl_100", 9, 14, true);
	public static final Style STYLE_01_LG_S = new Style("pie_01_lg_25", 9, 12, false);
	public static final Style STYLE_01_LG_M = new Style("pie_01_lg_50", 9, 12, true);
	public static final Style STYLE_01_LG_L = new Style("pie_01_lg_100", 9, 14, true);
	public static final Style STYLE_01_DG_S = new Style("pie_01_dg_25", 9, 12, false);
	public static final Style STYLE_01_DG_M = new Style("pie_01_dg_50", 9, 12, true);
	public static final Style STYLE_01_DG_L = new Style("pie_01_dg_100", 9, 14, true);
	
	public static final Style STYLE_02_BL_S = new Style("pie_02_bl_25", 9, 12, false);
	public static final Style STYLE_02_BL_M = new Style("pie_02_bl_50", 9, 12, true);
	public static final Style STYLE_02_BL_L = new Style("pie_02_bl_100", 9, 14, true);
	public static final Style STYLE_02_LG_S = new Style("pie_02_lg_25", 9, 12, false);
	public static final Style STYLE_02_LG_M = new Style("pie_02_lg_50", 9, 12, true);
	public static final Style STYLE_02_LG_L = new Style("pie_02_lg_100", 9, 14, true);
	public static final Style STYLE_02_DG_S = new Style("pie_02_dg_25", 9, 12, false);
	public static final Style STYLE_02_DG_M = new Style("pie_02_dg_50", 9, 12, true);
	public static final Style STYLE_02_DG_L = new Style("pie_02_dg_100", 9, 14, true);
	
	public static final Style STYLE_03_BL_S = new Style("pie_03_bl_25", 9, 12, false);
	public static final Style STYLE_03_BL_M = new Style("pie_03_bl_50", 9, 12, true);
	public static final Style STYLE_03_BL_L = new Style("pie_03_bl_100", 9, 14, true);
	public static final Style STYLE_03_LG_S = new Style("pie_03_lg_25", 9, 12, false);
	public static final Style STYLE_03_LG_M = new Style("pie_03_lg_50", 9, 12, true);
	public static final Style STYLE_03_LG_L = new Style("pie_03_lg_100", 9, 14, true);
	public static final Style STYLE_03_DG_S = new Style("pie_03_dg_25", 9, 12, false);
	public static final Style STYLE_03_DG_M = new Style("pie_03_dg_50", 9, 12, true);
	public static final Style STYLE_03_DG_L = new Style("pie_03_dg_100", 9, 14, true);
	
	/**
	 * From series 04 on the frame sets use 8 rising steps instead of 9, so each frame covers 12.5
	 * percent and indices run 0 to 8.
	 */
	public static final Style STYLE_04_BL_S = new Style("pie_04_bl_25", 8, 12, false);
	public static final Style STYLE_04_BL_M = new Style("pie_04_bl_50", 8, 12, true);
	public static final Style STYLE_04_BL_L = new Style("pie_04_bl_100", 8, 14, true);
	public static final Style STYLE_04_LG_S = new Style("pie_04_lg_25", 8, 12, false);
	public static final Style STYLE_04_LG_M = new Style("pie_04_lg_50", 8, 12, true);
	public static final Style STYLE_04_LG_L = new Style("pie_04_lg_100", 8, 14, true);
	public static final Style STYLE_04_DG_S = new Style("pie_04_dg_25", 8, 12, false);
	public static final Style STYLE_04_DG_M = new Style("pie_04_dg_50", 8, 12, true);
	public static final Style STYLE_04_DG_L = new Style("pie_04_dg_100", 8, 14, true);
	
	public static final Style STYLE_05_BL_S = new Style("pie_05_bl_25", 8, 12, false);
	public static final Style STYLE_05_BL_M = new Style("pie_05_bl_50", 8, 12, true);
	public static final Style STYLE_05_BL_L = new Style("pie_05_bl_100", 8, 14, true);
	public static final Style STYLE_05_LG_S = new Style("pie_05_lg_25", 8, 12, false);
	public static final Style STYLE_05_LG_M = new Style("pie_05_lg_50", 8, 12, true);
	public static final Style STYLE_05_LG_L = new Style("pie_05_lg_100", 8, 14, true);
	public static final Style STYLE_05_DG_S = new Style("pie_05_dg_25", 8, 12, false);
	public static final Style STYLE_05_DG_M = new Style("pie_05_dg_50", 8, 12, true);
	public static final Style STYLE_05_DG_L = new Style("pie_05_dg_100", 8, 14, true);
	
	public static final Style STYLE_06_BL_S = new Style("pie_06_bl_25", 8, 12, false);
	public static final Style STYLE_06_BL_M = new Style("pie_06_bl_50", 8, 12, true);
	public static final Style STYLE_06_BL_L = new Style("pie_06_bl_100", 8, 14, true);
	public static final Style STYLE_06_LG_S = new Style("pie_06_lg_25", 8, 12, false);
	public static final Style STYLE_06_LG_M = new Style("pie_06_lg_50", 8, 12, true);
	public static final Style STYLE_06_LG_L = new Style("pie_06_lg_100", 8, 14, true);
	public static final Style STYLE_06_DG_S = new Style("pie_06_dg_25", 8, 12, false);
	public static final Style STYLE_06_DG_M = new Style("pie_06_dg_50", 8, 12, true);
	public static final Style STYLE_06_DG_L = new Style("pie_06_dg_100", 8, 14, true);
	
	public static final Style STYLE_07_BL_S = new Style("pie_07_bl_25", 8, 12, false);
	public static final Style STYLE_07_BL_M = new Style("pie_07_bl_50", 8, 12, true);
	public static final Style STYLE_07_BL_L = new Style("pie_07_bl_100", 8, 14, true);
	public static final Style STYLE_07_LG_S = new Style("pie_07_lg_25", 8, 12, false);
	public static final Style STYLE_07_LG_M = new Style("pie_07_lg_50", 8, 12, true);
	public static final Style STYLE_07_LG_L = new Style("pie_07_lg_100", 8, 14, true);
	public static final Style STYLE_07_DG_S = new Style("pie_07_dg_25", 8, 12, false);
	public static final Style STYLE_07_DG_M = new Style("pie_07_dg_50", 8, 12, true);
	public static final Style STYLE_07_DG_L = new Style("pie_07_dg_100", 8, 14, true);
	
	public static final Style STYLE_08_BL_S = new Style("pie_08_bl_25", 8, 12, false);
	public static final Style STYLE_08_BL_M = new Style("pie_08_bl_50", 8, 12, true);
	public static final Style STYLE_08_BL_L = new Style("pie_08_bl_100", 8, 14, true);
	public static final Style STYLE_08_LG_S = new Style("pie_08_lg_25", 8, 12, false);
	public static final Style STYLE_08_LG_M = new Style("pie_08_lg_50", 8, 12, true);
	public static final Style STYLE_08_LG_L = new Style("pie_08_lg_100", 8, 14, true);
	public static final Style STYLE_08_DG_S = new Style("pie_08_dg_25", 8, 12, false);
	public static final Style STYLE_08_DG_M = new Style("pie_08_dg_50", 8, 12, true);
	public static final Style STYLE_08_DG_L = new Style("pie_08_dg_100", 8, 14, true);
	
	public static final Style STYLE_09_BL_S = new Style("pie_09_bl_25", 8, 12, false);
	public static final Style STYLE_09_BL_M = new Style("pie_09_bl_50", 8, 12, true);
	public static final Style STYLE_09_BL_L = new Style("pie_09_bl_100", 8, 14, true);
	public static final Style STYLE_09_LG_S = new Style("pie_09_lg_25", 8, 12, false);
	public static final Style STYLE_09_LG_M = new Style("pie_09_lg_50", 8, 12, true);
	public static final Style STYLE_09_LG_L = new Style("pie_09_lg_100", 8, 14, true);
	public static final Style STYLE_09_DG_S = new Style("pie_09_dg_25", 8, 12, false);
	public static final Style STYLE_09_DG_M = new Style("pie_09_dg_50", 8, 12, true);
	public static final Style STYLE_09_DG_L = new Style("pie_09_dg_100", 8, 14, true);
	
	public static final Style STYLE_10_BL_S = new Style("pie_10_bl_25", 8, 12, false);
	public static final Style STYLE_10_BL_M = new Style("pie_10_bl_50", 8, 11, true);
	public static final Style STYLE_10_BL_L = new Style("pie_10_bl_100", 8, 14, true);
	public static final Style STYLE_10_LG_S = new Style("pie_10_lg_25", 8, 12, false);
	public static final Style STYLE_10_LG_M = new Style("pie_10_lg_50", 8, 11, true);
	public static final Style STYLE_10_LG_L = new Style("pie_10_lg_100", 8, 14, true);
	public static final Style STYLE_10_DG_S = new Style("pie_10_dg_25", 8, 12, false);
	public static final Style STYLE_10_DG_M = new Style("pie_10_dg_50", 8, 11, true);
	public static final Style STYLE_10_DG_L = new Style("pie_10_dg_100", 8, 14, true);
	
	public static final Style STYLE_11_BL_S = new Style("pie_11_bl_25", 8, 12, false);
	public static final Style STYLE_11_BL_M = new Style("pie_11_bl_50", 8, 11, true);
	public static final Style STYLE_11_BL_L = new Style("pie_11_bl_100", 8, 14, true);
	public static final Style STYLE_11_LG_S = new Style("pie_11_lg_25", 8, 12, false);
	public static final Style STYLE_11_LG_M = new Style("pie_11_lg_50", 8, 11, true);
	public static final Style STYLE_11_LG_L = new Style("pie_11_lg_100", 8, 14, true);
	public static final Style STYLE_11_DG_S = new Style("pie_11_dg_25", 8, 12, false);
	public static final Style STYLE_11_DG_M = new Style("pie_11_dg_50", 8, 11, true);
	public static final Style STYLE_11_DG_L = new Style("pie_11_dg_100", 8, 14, true);
	
	public static final Style STYLE_12_BL_S = new Style("pie_12_bl_25", 8, 12, false);
	public static final Style STYLE_12_BL_M = new Style("pie_12_bl_50", 8, 11, true);
	public static final Style STYLE_12_BL_L = new Style("pie_12_bl_100", 8, 14, true);
	public static final Style STYLE_12_LG_S = new Style("pie_12_lg_25", 8, 12, false);
	public static final Style STYLE_12_LG_M = new Style("pie_12_lg_50", 8, 11, true);
	public static final Style STYLE_12_LG_L = new Style("pie_12_lg_100", 8, 14, true);
	public static final Style STYLE_12_DG_S = new Style("pie_12_dg_25", 8, 12, false);
	public static final Style STYLE_12_DG_M = new Style("pie_12_dg_50", 8, 11, true);
	public static final Style STYLE_12_DG_L = new Style("pie_12_dg_100", 8, 14, true);
	
	public static final Style STYLE_13_BL_S = new Style("pie_13_bl_25", 8, 12, false);
	public static final Style STYLE_13_BL_M = new Style("pie_13_bl_50", 8, 12, true);
	public static final Style STYLE_13_BL_L = new Style("pie_13_bl_100", 8, 14, true);
	public static final Style STYLE_13_LG_S = new Style("pie_13_lg_25", 8, 12, false);
	public static final Style STYLE_13_LG_M = new Style("pie_13_lg_50", 8, 12, true);
	public static final Style STYLE_13_LG_L = new Style("pie_13_lg_100", 8, 14, true);
	public static final Style STYLE_13_DG_S = new Style("pie_13_dg_25", 8, 12, false);
	public static final Style STYLE_13_DG_M = new Style("pie_13_dg_50", 8, 12, true);
	public static final Style STYLE_13_DG_L = new Style("pie_13_dg_100", 8, 14, true);
	
	public static final Style STYLE_14_BL_S = new Style("pie_14_bl_25", 8, 12, false);
	public static final Style STYLE_14_BL_M = new Style("pie_14_bl_50", 8, 12, true);
	public static final Style STYLE_14_BL_L = new Style("pie_14_bl_100", 8, 14, true);
	public static final Style STYLE_14_LG_S = new Style("pie_14_lg_25", 8, 12, false);
	public static final Style STYLE_14_LG_M = new Style("pie_14_lg_50", 8, 12, true);
	public static final Style STYLE_14_LG_L = new Style("pie_14_lg_100", 8, 14, true);
	public static final Style STYLE_14_DG_S = new Style("pie_14_dg_25", 8, 12, false);
	public static final Style STYLE_14_DG_M = new Style("pie_14_dg_50", 8, 12, true);
	public static final Style STYLE_14_DG_L = new Style("pie_14_dg_100", 8, 14, true);
	
	public static final Style STYLE_15_BL_S = new Style("pie_15_bl_25", 8, 12, false);
	public static final Style STYLE_15_BL_M = new Style("pie_15_bl_50", 8, 12, true);
	public static final Style STYLE_15_BL_L = new Style("pie_15_bl_100", 8, 14, true);
	public static final Style STYLE_15_LG_S = new Style("pie_15_lg_25", 8, 12, false);
	public static final Style STYLE_15_LG_M = new Style("pie_15_lg_50", 8, 12, true);
	public static final Style STYLE_15_LG_L = new Style("pie_15_lg_100", 8, 14, true);
	public static final Style STYLE_15_DG_S = new Style("pie_15_dg_25", 8, 12, false);
	public static final Style STYLE_15_DG_M = new Style("pie_15_dg_50", 8, 12, true);
	public static final Style STYLE_15_DG_L = new Style("pie_15_dg_100", 8, 14, true);
	
	public static final Style STYLE_16_BL_S = new Style("pie_16_bl_25", 8, 12, false);
	public static final Style STYLE_16_BL_M = new Style("pie_16_bl_50", 8, 12, true);
	public static final Style STYLE_16_BL_L = new Style("pie_16_bl_100", 8, 14, true);
	public static final Style STYLE_16_LG_S = new Style("pie_16_lg_25", 8, 12, false);
	public static final Style STYLE_16_LG_M = new Style("pie_16_lg_50", 8, 12, true);
	public static final Style STYLE_16_LG_L = new Style("pie_16_lg_100", 8, 14, true);
	public static final Style STYLE_16_DG_S = new Style("pie_16_dg_25", 8, 12, false);
	public static final Style STYLE_16_DG_M = new Style("pie_16_dg_50", 8, 12, true);
	public static final Style STYLE_16_DG_L = new Style("pie_16_dg_100", 8, 14, true);
	
	/**
	 * The logger name is the shared LoggerClassHolder prefix followed by the simple class name.
	 */
	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ProgressBarRisingCircle.class.getSimpleName());
	
	/**
	 * Used by the factory overloads that take no size; initProgressBar fixes the panel at this
	 * size.
	 */
	private static final int DEFAULT_WIDTH = 100;
	
	private static final int DEFAULT_HEIGHT = 100;
	
	/**
	 * Minimal factory: not cancelable, text shown, 100 by 100 pixels, STYLE_01_BL_S.
	 */
	public static ProgressBarRisingCircle createInstance(Container parent) {
		return ProgressBarRisingCircle.createInstance(parent, false, true, DEFAULT_WIDTH, DEFAULT_HEIGHT, STYLE_01_BL_S);
	}
	
	public static ProgressBarRisingCircle createInstance(Container parent, boolean cancelable, boolean showText, Style style) {
		return ProgressBarRisingCircle.createInstance(parent, cancelable, showText, DEFAULT_WIDTH, DEFAULT_HEIGHT, style);
	}
	
	/**
	 * A Dialog or Frame passed directly becomes the owner; any other container is replaced by the
	 * result of getRootParent and checked again. A null parent, or a root that is neither, yields
	 * a bar without owner. Dialog is tested before Frame in both rounds.
	 */
	public static ProgressBarRisingCircle createInstance(Container parent, boolean cancelable, boolean showText, int width, int height, Style style) {
		if(parent == null) {
			return new ProgressBarRisingCircle(cancelable, showText, width, height, style);
		}
		if(parent instanceof Dialog) {
			return new ProgressBarRisingCircle((Dialog) parent, cancelable, showText, width, height, style);
		}
		if(parent instanceof Frame) {
			return new ProgressBarRisingCircle((Frame) parent, cancelable, showText, width, height, style);
		}
		parent = getRootParent(parent);
		if(parent instanceof Dialog) {
			return new ProgressBarRisingCircle((Dialog) parent, cancelable, showText, width, height, style);
		}
		if(parent instanceof Frame) {
			return new ProgressBarRisingCircle((Frame) parent, cancelable, showText, width, height, style);
		}
		return new ProgressBarRisingCircle(cancelable, showText, width, height, style);
	}
	
	/**
	 * Fixed per bar, but its image cache and text alignment flag are shared with every other bar
	 * using the same preset.
	 */
	private final Style style;
	
	/**
	 * Created lazily by initProgressBar; until then getProgressBarComponent returns null.
	 */
	private CircleAnimation circleAnimation;
	
	private boolean showText;
	
	/**
	 * Together with progressMaximum this is the range setProgress rescales from; while they stay
	 * at 0 and 100 the input is taken as a percentage directly.
	 */
	private int progressMinimum = 0;
	
	private int progressMaximum = 100;
	
	/**
	 * Percentage after rescaling; it is not clamped here, only when Style.getImg picks a frame.
	 */
	private int progress;
	
	/**
	 * Label drawn by CircleAnimation; null before the first setProgress and empty when no label is
	 * wanted, and both cases suppress drawing.
	 */
	private String progressString;
	
	/**
	 * Ownerless variant; the Dialog and Frame constructors below differ only in the owner passed
	 * to the base class.
	 */
	public ProgressBarRisingCircle(boolean cancelable, boolean showText, int width, int height, Style style) {
		super(cancelable, width, height);
		LOG.debug("ProgressBar(boolean, boolean, int, int)");
		this.style = style;
		this.showText = showText;
	}
	
	public ProgressBarRisingCircle(Dialog parent, boolean cancelable, boolean showText, int width, int height, Style style) {
		super(parent, cancelable, width, height);
		LOG.debug("ProgressBar(Dialog, boolean, int, int, boolean)");
		this.style = style;
		this.showText = showText;
	}
	
	public ProgressBarRisingCircle(Frame parent, boolean cancelable, boolean showText, int width, int height, Style style) {
		super(parent, cancelable, width, height);
		LOG.debug("ProgressBar(Frame, boolean, int, int, boolean)");
		this.style = style;
		this.showText = showText;
	}
	
	/**
	 * Read only at paint time, so a change shows on the next repaint; setProgress does not repaint
	 * when only this flag has changed.
	 */
	public final void setShowText(boolean showText) {
		this.showText = showText;
	}
	
	/**
	 * Takes effect on the next setProgress call; the stored percentage is not recomputed.
	 */
	public void setMinimumProgress(int minimum) {
		progressMinimum = minimum;
	}
	
	public void setMaximumProgress(int maximum) {
		progressMaximum = maximum;
	}
	
	/**
	 * The label becomes the percentage with a percent sign, e.g. 42 gives "42%".
	 */
	public void setProgress(int progress) {
		setProgress(progress, null, "%");
	}
	
	/**
	 * The given label is used as is; if it is null the empty suffix leaves the label empty, so no
	 * text is drawn.
	 */
	public void setProgress(int progress, String progressString) {
		setProgress(progress, progressString, null);
	}
	
	/**
	 * Converts the input to a percentage, builds the label from it when none is given, and
	 * repaints only when the percentage or label changed.
	 */
	public void setProgress(int progress, String progressString, String progressStringSuffix) {
		// Rescales against the configured range and truncates: with minimum 20 and maximum 70,
		// input 45 gives (25 / 50) * 100 = 50. Inputs outside the range give values below 0 or
		// above 100. Equal minimum and maximum divide by zero in float, and the cast turns
		// positive Infinity into Integer.MAX_VALUE, negative Infinity into Integer.MIN_VALUE and
		// NaN into 0; getImg later clamps these.
		if(progressMinimum != 0 || progressMaximum != 100) {
			progress = (int) (((float) (progress - progressMinimum) / (float) (progressMaximum - progressMinimum)) * 100);
		}
		if(progressStringSuffix == null) {
			progressStringSuffix = "";
		}
		if(progressString == null) {
			// A label is built only when the suffix is non-empty, from the rescaled value, e.g.
			// progress 50 and suffix "%" give "50%".
			progressString = progressStringSuffix.isEmpty() ? "" : progress + progressStringSuffix;
		}
		// The null check on the stored label makes the first call always repaint; later calls with
		// the same percentage and an equal label skip the repaint.
		if(this.progress != progress || this.progressString == null || !this.progressString.equals(progressString)) {
			this.progress = progress;
			this.progressString = progressString;
			repaintProgressBar();
		}
	}
	
	@Override
	protected void initProgressBar() {
		LOG.trace("initProgressBar() - init size: " + initWidth + " x " + initHeight + ")");
		if(circleAnimation == null) {
			final Dimension size = new Dimension(initWidth, initHeight);
			circleAnimation = new CircleAnimation(style);
			circleAnimation.setSize(initWidth, initHeight);
			circleAnimation.setPreferredSize(size);
			circleAnimation.setMinimumSize(size);
			circleAnimation.setMaximumSize(size);
		}
	}
	
	@Override
	protected Component getProgressBarComponent() {
		return circleAnimation;
	}
	
	/**
	 * Only logs at trace level, as does onHideProgressBar.
	 */
	@Override
	protected void onShowProgressBar() {
		LOG.trace("onShowProgressBar()");
	}
	
	@Override
	protected void onHideProgressBar() {
		LOG.trace("onHideProgressBar()");
	}
	
	// ==========INNER CLASSES==========
	
	public static class Style {
		
		/**
		 * Classpath folder of the frame images; getImg appends imgName, an underscore, the frame
		 * index and .png, e.g. pie_04_bl_50_3.png.
		 */
		private static final String RESOURCE_PATH = "/de/bririvan/smartutils/gui/res/progressbar/";
		
		private final String imgName;
		
		/**
		 * Number of percentage bands; getImg maps 0 to 100 onto frame indices 0 through this
		 * value.
		 */
		private final int risingSteps;
		
		private final int fontSize;
		
		/**
		 * Not final because setVerticalTextAlignCentered can change it; presets are shared
		 * constants, so a change affects every bar using that preset.
		 */
		private boolean verticalTextAlignCentered;
		
		/**
		 * Most recently loaded frame, cached together with lastImageIndex; the initial index -1
		 * forces a load on the first call.
		 */
		private Image lastImage;
		
		private int lastImageIndex = -1;
		
		public Style(String imgName, int risingSteps, int fontSize, boolean verticalTextAlignCentered) {
			this.imgName = imgName;
			this.risingSteps = risingSteps;
			this.fontSize = fontSize;
			this.verticalTextAlignCentered = verticalTextAlignCentered;
		}
		
		public String getImgName() {
			return imgName;
		}
		
		/**
		 * Clamps progress to 0 to 100 and divides by the band width 100 / risingSteps, truncating.
		 * With 8 steps the width is 12.5, so 50 gives index 4, 99 gives 7 and only 100 reaches 8;
		 * with 9 steps 50 gives 4.5, truncated to 4. The file is loaded again only when the index
		 * changes.
		 */
		public Image getImg(int progress) {
			if(progress < 0) {
				progress = 0;
			} else if(progress > 100) {
				progress = 100;
			}
			final int imageIndex = (int) (progress / (100.0 / risingSteps));
			if(imageIndex != lastImageIndex || lastImage == null) {
				final String imgSrc = RESOURCE_PATH + imgName + "_" + imageIndex + ".png";
				// getResource returns null for a missing file, which makes the ImageIcon
				// constructor throw a NullPointerException; it is rethrown with the resolved path
				// so the missing frame can be named. The cache fields are left unchanged in that
				// case.
				try {
					lastImage = (new ImageIcon(ProgressBarRisingCircle.class.getResource(imgSrc))).getImage();
				} catch(NullPointerException e) {
					throw new NullPointerException("image src='" + imgSrc + "' not found");
				}
				lastImageIndex = imageIndex;
			}
			return lastImage;
		}
		
		/**
		 * Returns the int step count widened to double.
		 */
		public double getRisingSteps() {
			return risingSteps;
		}
		
		public int getFontSize() {
			return fontSize;
		}
		
		public boolean isVerticalTextAlignCentered() {
			return verticalTextAlignCentered;
		}
		
		/**
		 * Returns this so the call can be chained onto a preset; the preset itself is changed, not
		 * a copy.
		 */
		public Style setVerticalTextAlignCentered(boolean verticalTextAlignCentered) {
			this.verticalTextAlignCentered = verticalTextAlignCentered;
			return this;
		}
		
	}
	
	// ---------------------------------------------------------------------------------------
	
	private class CircleAnimation extends JPanel {
		
		private final Style style;
		
		private final Font font;
		
		private final Color textColor;
		
		/**
		 * Font and text colour are fixed when the panel is created and do not follow later
		 * changes.
		 */
		private CircleAnimation(Style style) {
			this.style = style;
			font = new Font("Consolas", Font.PLAIN, this.style.getFontSize());
			// HSB brightness is the largest RGB channel divided by 255, so a bgColor whose
			// strongest channel is below about 102 counts as dark and gets light grey text; e.g.
			// (30, 30, 60) gives 0.235. Any brighter background gets dark grey text.
			float[] hsb = Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null);
			float brightness = hsb[2];
			textColor = brightness < 0.4F ? new Color(200, 200, 200, 254) : new Color(45, 45, 45, 254);
			// A background with alpha 0, so the fill done by super.paintComponent does not cover
			// what lies behind the panel.
			super.setBackground(new Color(0, 0, 0, 0));
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			Dimension splashSize = getSize();
			// Reads the outer bar's progress at paint time, so the frame reflects the last
			// setProgress call that triggered a repaint.
			Image img = style.getImg(progress);
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			// Centres the frame: in a 100 by 100 panel a 60 pixel image is drawn from 20, 20; an
			// image larger than the panel gets negative offsets and is clipped on both sides.
			int posX = splashSize.width / 2 - width / 2;
			int posY = splashSize.height / 2 - height / 2;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.drawImage(img, posX, posY, null);
			if(showText) {
				g2d.setColor(textColor);
				g2d.setFont(font);
				FontMetrics fm = g2d.getFontMetrics();
				String s = progressString;
				if(s != null && !s.isEmpty()) {
					// The label is centred horizontally by its measured width.
					posX = splashSize.width / 2 - fm.stringWidth(s) / 2;
					// In centred mode the baseline sits half of ascent minus leading below the
					// middle, which puts the glyphs roughly on the vertical centre. Otherwise it
					// lies one full line height below the image bottom, e.g. panel 100, image 60
					// and line height 15 give 50 + 30 + 15 = 95.
					posY = style.isVerticalTextAlignCentered() ? splashSize.height / 2 + (fm.getAscent() - fm.getLeading()) / 2 : splashSize.height / 2 + height / 2 + fm.getHeight();
					g2d.drawString(s, posX, posY);
				}
			}
		}
		
	}
	
}
