/*
 * Draws a circular busy indicator: a style image is rotated by a fixed number of degrees on each
 * timer tick, and in determinate mode a progress text is drawn over it or below it. The static
 * factories look for a Dialog or Frame owner, then hand the choice to the matching constructor.
 * The overridden hooks work as a chain: initProgressBar builds the CircleAnimation panel,
 * getProgressBarComponent returns that panel, and onShowProgressBar and onHideProgressBar start
 * and stop its timer, so initProgressBar must run before either of those two or circleAnimation is
 * still null. setProgress stores the text that paintComponent reads, while the timer thread
 * advances the angle and requests repaints.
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
import java.awt.geom.AffineTransform;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProgressBarCircle extends ProgressBarAbstract {

    /**
     * Each constant loads its two PNG images by name when the class is initialised. The numeric
     * arguments are degrees per tick, tick period in milliseconds, font size, and whether the text
     * is centred inside the circle or placed below it. Here 3 degrees every 16 ms takes 120 ticks,
     * about 1.9 s, per full turn.
     */
    public static final Style STYLE_01_S = new Style("circle_01_26", 3.0, 16, 12, false);// 01 - S - 12%
    public static final Style STYLE_01_M = new Style("circle_01_50", 3.0, 16, 12, true); // 01 - M - 12%
    public static final Style STYLE_01_L = new Style("circle_01_100", 3.0, 16, 15, true);// 01 - L - 15%

    public static final Style STYLE_02_S = new Style("circle_02_26", 3.0, 16, 12, false); // 02 - S - 12%
    public static final Style STYLE_02_M = new Style("circle_02_50", 3.0, 16, 12, false); // 02 - M - 12%
    public static final Style STYLE_02_L = new Style("circle_02_100", 3.0, 16, 15, true); // 02 - L - 15%

    public static final Style STYLE_03_S = new Style("circle_03_26", 3.0, 16, 12, false); // 03 - S - 12%
    public static final Style STYLE_03_M = new Style("circle_03_50", 3.0, 16, 12, false); // 03 - M - 12%
    public static final Style STYLE_03_L = new Style("circle_03_100", 3.0, 16, 15, true); // 03 - L - 15%

    public static final Style STYLE_04_S = new Style("circle_04_26", 3.0, 16, 12, false); // 04 - S - 12%
    public static final Style STYLE_04_M = new Style("circle_04_50", 3.0, 16, 12, true); //  04 - M - 12%
    public static final Style STYLE_04_L = new Style("circle_04_100", 3.0, 16, 15, true); // 04 - L - 15%

    public static final Style STYLE_05_S = new Style("circle_05_26", 3.0, 16, 12, false); // 05 - S - 12%
    public static final Style STYLE_05_M = new Style("circle_05_50", 3.0, 16, 12, false); // 05 - M - 12%
    public static final Style STYLE_05_L = new Style("circle_05_100", 3.0, 16, 15, true); // 05 - L - 15%

    public static final Style STYLE_06_S = new Style("circle_06_26", 3.0, 16, 12, false); // 06 - S
    public static final Style STYLE_06_M = new Style("circle_06_50", 3.0, 16, 12, true);  // 06 - M
    public static final Style STYLE_06_L = new Style("circle_06_100", 3.0, 16, 15, true); // 06 - L

    /**
     * At 22.5 degrees every 30 ms a full turn takes 16 ticks, about 0.48 s.
     */
    public static final Style STYLE_07_S = new Style("circle_07_26", 22.5, 30, 12, false);// 07 - S - 12%
    public static final Style STYLE_07_M = new Style("circle_07_50", 22.5, 30, 12, false);// 07 - M - 12%
    public static final Style STYLE_07_L = new Style("circle_07_100", 22.5, 30, 12, true);// 07 - L - 12%

    public static final Style STYLE_08_S = new Style("circle_08_26", 3.0, 16, 12, false); // 08 - S - 12%
    public static final Style STYLE_08_M = new Style("circle_08_50", 3.0, 16, 12, false); // 08 - M - 12%
    public static final Style STYLE_08_L = new Style("circle_08_100", 3.0, 16, 15, true); // 08 - L - 15%

    public static final Style STYLE_09_S = new Style("circle_09_26", 3.0, 16, 12, false); // 09 - S - 12%
    public static final Style STYLE_09_M = new Style("circle_09_50", 3.0, 16, 12, false); // 09 - M - 12%
    public static final Style STYLE_09_L = new Style("circle_09_100", 3.0, 16, 15, true); // 09 - L - 15%

    /**
     * At 40 degrees every 400 ms a full turn takes 9 ticks, about 3.6 s.
     */
    public static final Style STYLE_10_S = new Style("circle_10_26", 40.0, 400, 12, false);// 10 - S - 12%
    public static final Style STYLE_10_M = new Style("circle_10_50", 40.0, 400, 12, false);// 10 - M - 12%
    public static final Style STYLE_10_L = new Style("circle_10_100", 40.0, 400, 12, true);// 10 - L - 12%

    public static final Style STYLE_11_S = new Style("circle_11_26", 3.0, 16, 12, false); // 11 - S
    public static final Style STYLE_11_M = new Style("circle_11_50", 3.0, 16, 12, true); //  11 - M
    public static final Style STYLE_11_L = new Style("circle_11_100", 3.0, 16, 15, true); // 11 - L

    public static final Style STYLE_12_S = new Style("circle_12_26", 3.0, 16, 12, false); // 12 - S - 12%
    public static final Style STYLE_12_M = new Style("circle_12_50", 3.0, 16, 12, false); // 12 - M - 12%
    public static final Style STYLE_12_L = new Style("circle_12_100", 3.0, 16, 15, true); // 12 - L - 15%

    /**
     * At 45 degrees every 100 ms a full turn takes 8 ticks, about 0.8 s.
     */
    public static final Style STYLE_13_S = new Style("circle_13_26", 45.0, 100, 12, false);// 13 - S - 12%
    public static final Style STYLE_13_M = new Style("circle_13_50", 45.0, 100, 12, false);// 13 - M - 12%
    public static final Style STYLE_13_L = new Style("circle_13_100", 45.0, 100, 15, true);// 13 - L - 15%

    public static final Style STYLE_14_S = new Style("circle_14_26", 3.0, 16, 12, false); // 14 - S
    public static final Style STYLE_14_M = new Style("circle_14_50", 3.0, 16, 12, true); //  14 - M
    public static final Style STYLE_14_L = new Style("circle_14_100", 3.0, 16, 15, true); // 14 - L

    public static final Style STYLE_15_S = new Style("circle_15_26", 3.0, 16, 12, false); // 15 - S - 12%
    public static final Style STYLE_15_M = new Style("circle_15_50", 3.0, 16, 12, false); // 15 - M - 12%
    public static final Style STYLE_15_L = new Style("circle_15_100", 3.0, 16, 15, true); // 15 - L - 15%

    public static final Style STYLE_16_S = new Style("circle_16_26", 3.0, 16, 12, false); // 16 - S - 12%
    public static final Style STYLE_16_M = new Style("circle_16_50", 3.0, 16, 12, false); // 16 - M - 12%
    public static final Style STYLE_16_L = new Style("circle_16_100", 3.0, 16, 15, true); // 16 - L - 15%

    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ProgressBarCircle.class.getSimpleName());

    /**
     * Default progress bar width in pixel.
     */
    private static final int DEFAULT_WIDTH = 100;

    /**
     * Default progress bar height in pixel.
     */
    private static final int DEFAULT_HEIGHT = 100;


    /**
     * Builds a non-cancelable, indeterminate 100 by 100 indicator with STYLE_01_M.
     */
    public static ProgressBarCircle createInstance(Container parent)
    {
        return ProgressBarCircle.createInstance(parent, false, true, DEFAULT_WIDTH, DEFAULT_HEIGHT, STYLE_01_M);
    }

    public static ProgressBarCircle createInstance(Container parent, boolean cancelable, boolean indeterminate, Style style)
    {
        return ProgressBarCircle.createInstance(parent, cancelable, indeterminate, DEFAULT_WIDTH, DEFAULT_HEIGHT, style);
    }

    /**
     * A null parent gives an ownerless instance, and a Dialog or Frame is used directly. Any other
     * container is replaced by getRootParent's result, which is tested the same way, and falls
     * back to ownerless if it is neither a Dialog nor a Frame.
     */
    public static ProgressBarCircle createInstance(Container parent, boolean cancelable, boolean indeterminate, int width, int height, Style style)
    {
        if (parent == null) {
            return new ProgressBarCircle(cancelable, indeterminate, width, height, style);

        } else if (parent instanceof Dialog) {
            return new ProgressBarCircle((Dialog) parent, cancelable, indeterminate, width, height, style);

        } else if (parent instanceof Frame) {
            return new ProgressBarCircle((Frame) parent, cancelable, indeterminate, width, height, style);

        } else {
            parent = getRootParent(parent);

            if (parent instanceof Dialog) {
                return new ProgressBarCircle((Dialog) parent, cancelable, indeterminate, width, height, style);

            } else if (parent instanceof Frame) {
                return new ProgressBarCircle((Frame) parent, cancelable, indeterminate, width, height, style);

            } else {
                return new ProgressBarCircle(cancelable, indeterminate, width, height, style);
            }
        }
    }


    private final Style style;
    private CircleAnimation circleAnimation;
    private boolean indeterminate;

    /**
     * The defaults 0 to 100 mean progress values are already percentages, so setProgress skips
     * rescaling.
     */
    private int progressMinimum = 0;
    private int progressMaximum = 100;
    private int progress;
    /**
     * Read by paintComponent on each repaint and replaced only when setProgress sees a change.
     */
    private String progressString;

    public ProgressBarCircle(boolean cancelable, boolean indeterminate, int width, int height, Style style)
    {
        super(cancelable, width, height);
        LOG.debug("ProgressBar(boolean, boolean, int, int)");

        this.style = style;
        this.indeterminate = indeterminate;
    }

    public ProgressBarCircle(Dialog parent, boolean cancelable, boolean indeterminate, int width, int height, Style style)
    {
        super(parent, cancelable, width, height);
        LOG.debug("ProgressBar(Dialog, boolean, int, int, boolean)");

        this.style = style;
        this.indeterminate = indeterminate;
    }

    public ProgressBarCircle(Frame parent, boolean cancelable, boolean indeterminate, int width, int height, Style style)
    {
        super(parent, cancelable, width, height);
        LOG.debug("ProgressBar(Frame, boolean, int, int, boolean)");

        this.style = style;
        this.indeterminate = indeterminate;
    }

    /**
     * Does not repaint by itself. The change shows on the next repaint, which the timer requests
     * on every tick while it runs.
     */
    public final void setIndeterminate(boolean indeterminate)
    {
        this.indeterminate = indeterminate;
    }

    /**
     * No check against the maximum. If the two bounds end up equal, the float division in
     * setProgress yields infinity or NaN, and the int cast turns that into Integer.MAX_VALUE,
     * Integer.MIN_VALUE or 0.
     */
    public void setMinimumProgress(int minimum)
    {
        this.progressMinimum = minimum;
    }

    public void setMaximumProgress(int maximum)
    {
        this.progressMaximum = maximum;
    }

    /**
     * Uses the "%" suffix, so a progress of 42 is shown as "42%".
     */
    public void setProgress(int progress)
    {
        setProgress(progress, null, "%");
    }

    /**
     * The suffix is null here, so passing a null string as well produces an empty text and nothing
     * is drawn.
     */
    public void setProgress(int progress, String progressString)
    {
        setProgress(progress, progressString, null);
    }

    public void setProgress(int progress, String progressString, final String progressStringSuffix)
    {
        // Maps the value onto 0 to 100 only when the range is not the default. For example, min
        // 50, max 150 and progress 100 give (50 / 100) * 100 = 50. The cast truncates toward zero,
        // and values outside the range are not clamped, so 200 gives 150.
        if ((progressMinimum != 0) || (progressMaximum != 100)) {
            progress = (int) (((float) (progress - progressMinimum) / (float) (progressMaximum - progressMinimum)) * 100);
        }

        final String suffix = (progressStringSuffix == null) ? "" : progressStringSuffix;

        // A text is built only when the caller passes none. An empty suffix leaves the text empty,
        // which paintComponent skips.
        if (progressString == null) {
            progressString = suffix.isEmpty() ? "" : progress + suffix;
        }

        // Repaints only when the percentage or the text actually changes. The null check covers
        // the first call, before any text has been stored.
        if ((this.progress != progress) || (this.progressString == null) || !this.progressString.equals(progressString)) {
            this.progress = progress;
            this.progressString = progressString;

            repaintProgressBar();
        }
    }

    @Override
    protected void initProgressBar()
    {
        LOG.trace("initProgressBar() - init size: " + initWidth + " x " + initHeight);

        // The guard makes repeated calls reuse the existing panel. Setting the preferred, minimum
        // and maximum sizes to the initial size keeps layouts from stretching or shrinking it.
        if (circleAnimation == null) {
            final Dimension size = new Dimension(initWidth, initHeight);

            circleAnimation = new CircleAnimation(style);
            circleAnimation.setSize(initWidth, initHeight);
            circleAnimation.setPreferredSize(size);
            circleAnimation.setMinimumSize(size);
            circleAnimation.setMaximumSize(size);
        }
    }

    @Override
    protected Component getProgressBarComponent()
    {
        return circleAnimation;
    }

    @Override
    protected void onShowProgressBar()
    {
        LOG.trace("onShowProgressBar()");

        // start cancels any running timer first, so showing the bar twice does not stack two
        // animations.
        circleAnimation.start();
    }

    @Override
    protected void onHideProgressBar()
    {
        LOG.trace("onHideProgressBar()");

        circleAnimation.stop();
    }

    /**
     * A transparent panel that draws the style image centred and rotated by angle, plus the
     * progress text in determinate mode.
     */
    private class CircleAnimation extends JPanel {
        private final Style style;
        private final Font font;
        private final Color textColor;
        private final Image img;
        /**
         * Angle in degrees. It is advanced on the timer thread and read when the panel is painted.
         */
        private double angle = 0;
        private Timer timer;

        private CircleAnimation(Style style)
        {
            this.style = style;
            this.font = new Font("Consolas", Font.PLAIN, this.style.getFontSize());

            // Index 2 of the HSB array is the brightness of the inherited bgColor, in the range 0
            // to 1.
            float brightness = Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null)[2];

            // On a background darker than 0.4 brightness the text is light gray and img is used.
            // Otherwise the text is dark gray and img_d is used.
            this.textColor = (brightness < 0.4f) ? new Color(200, 200, 200, 254) : new Color(45, 45, 45, 254);
            this.img = (brightness < 0.4f) ? this.style.getImg() : this.style.getImg_d();

            // A fully transparent background, so only the image and the text show over the
            // parent's background.
            super.setBackground(new Color(0, 0, 0, 0));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            final Graphics2D g2d = (Graphics2D) g;
            final Dimension splashSize = getSize();

            final int width = img.getWidth(null);
            final int height = img.getHeight(null);

            // Centres the image. For example, a 100 by 100 panel and a 50 by 50 image give a
            // top-left corner at 25, 25.
            int posX = (splashSize.width / 2) - (width / 2);
            int posY = (splashSize.height / 2) - (height / 2);

            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            final AffineTransform at = new AffineTransform();
            // The rotation pivots on the image centre, and the translation is then applied first
            // to the image. Together they move the image's top-left to posX, posY and spin it
            // around its own centre, 50, 50 in the example above.
            at.setToRotation(Math.toRadians(angle), (posX + (width / 2)), (posY + (height / 2)));
            at.translate(posX, posY);

            g2d.drawImage(img, at, null);

            // In indeterminate mode only the spinning image is drawn.
            if (!indeterminate) {
                g2d.setColor(textColor);
                g2d.setFont(font);
                final FontMetrics fm = g2d.getFontMetrics();

                // Reads the field once, so the null and empty checks and the drawing all use the
                // same string even if setProgress replaces it in the meantime.
                final String s = progressString;

                if ((s != null) && !s.isEmpty()) {
                    posX = (splashSize.width / 2) - (fm.stringWidth(s) / 2);
                    // When centred, the baseline sits half of ascent minus leading below the
                    // panel's middle, so the glyphs straddle the centre. Otherwise the baseline is
                    // one line height below the image's bottom edge.
                    posY = (style.isVerticalTextAlignCentered())
                            ? (splashSize.height / 2) + ((fm.getAscent() - fm.getLeading()) / 2)
                            : (splashSize.height / 2) + (height / 2) + fm.getHeight();

                    g2d.drawString(s, posX, posY);
                }
            }
        }

        /**
         * java.util.Timer runs the task on its own background thread: the first tick comes after
         * 10 ms, then every getTriggerIntervall milliseconds. Any exception thrown while
         * scheduling is swallowed, and the indicator then stays still.
         */
        private void start()
        {
            try {
                stop();

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        try {
                            // Ticks are skipped while the panel is not displayable, so the angle
                            // does not advance while the panel is not in a displayable hierarchy.
                            if (isDisplayable()) {
                                // The wrap is checked before the step is added, so the angle stays
                                // between 0 and 360 plus one step. With a 45 degree step, 360
                                // becomes 405, and the next tick wraps it to 45 and then adds 45,
                                // giving 90.
                                if (angle > 360) {
                                    angle -= 360;
                                }

                                angle += CircleAnimation.this.style.getRotStep();

                                repaintProgressBar();
                            }

                        } catch (Exception ex) {
                            // On any failure this task cancels itself so no further ticks run, and
                            // the field is cleared so a later stop has nothing left to cancel.
                            try {
                                cancel();
                                timer = null;

                            } catch (Exception ignore) {
                            }
                        }
                    }
                }, 10L, style.getTriggerIntervall());

            } catch (Exception ignore) {
            }
        }

        /**
         * Safe to call repeatedly: once the timer is cancelled and cleared, later calls do
         * nothing.
         */
        private void stop()
        {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Describes one animation: the two images, the step size, the tick period, the font size and
     * the text placement. The predefined constants are shared static instances, so calling
     * setVerticalTextAlignCentered on one of them changes every progress bar that uses it.
     */
    public static class Style {
        private static final String RESOURCE_PATH = "/de/bririvan/smartutils/gui/res/progressbar/";

        private final Image img;
        private final Image img_d;
        private final double rotStep;
        private final int triggerIntervall;
        private final int fontSize;
        private boolean verticalTextAlignCentered;

        public Style(Image img, Image img_d, double rotStep, int triggerIntervall, int fontSize, boolean verticalTextAlignCentered)
        {
            this.img = img;
            this.img_d = img_d;
            this.rotStep = rotStep;
            this.triggerIntervall = triggerIntervall;
            this.fontSize = fontSize;
            this.verticalTextAlignCentered = verticalTextAlignCentered;
        }

        /**
         * Loads RESOURCE_PATH plus imgName plus ".png" as img, and the same name with "_d.png" as
         * img_d, from the class path.
         */
        public Style(String imgName, double rotStep, int triggerIntervall, int fontSize, boolean verticalTextAlignCentered)
        {
            this.img = new ImageIcon(ProgressBarCircle.class.getResource(RESOURCE_PATH + imgName + ".png")).getImage();
            this.img_d = new ImageIcon(ProgressBarCircle.class.getResource(RESOURCE_PATH + imgName + "_d.png")).getImage();
            this.rotStep = rotStep;
            this.triggerIntervall = triggerIntervall;
            this.fontSize = fontSize;
            this.verticalTextAlignCentered = verticalTextAlignCentered;
        }

        public Image getImg()
        {
            return img;
        }

        public Image getImg_d()
        {
            return img_d;
        }

        /**
         * Degrees added to the angle on each timer tick.
         */
        public double getRotStep()
        {
            return rotStep;
        }

        /**
         * Milliseconds between timer ticks, after the first 10 ms delay.
         */
        public int getTriggerIntervall()
        {
            return triggerIntervall;
        }

        public int getFontSize()
        {
            return fontSize;
        }

        public boolean isVerticalTextAlignCentered()
        {
            return verticalTextAlignCentered;
        }

        /**
         * Returns this so the call can be chained when building a style.
         */
        public Style setVerticalTextAlignCentered(boolean verticalTextAlignCentered)
        {
            this.verticalTextAlignCentered = verticalTextAlignCentered;
            return this;
        }
    }
}
