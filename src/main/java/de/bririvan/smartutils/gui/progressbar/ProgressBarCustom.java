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
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Progress bar that shows one image from a list, chosen either by percentage or cycled by a timer,
 * optionally with text.
 */
public class ProgressBarCustom extends ProgressBarAbstract {

    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ProgressBarCustom.class.getSimpleName());

    /**
     * If Consolas is not installed, Java maps the name to a logical fallback font.
     */
    private static final Font DEFAULT_FONT = new Font("Consolas", Font.PLAIN, 12);

    /** ###################### **/
    /** Factory-Methoden-Start **/
    /** ###################### **/

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Die Größe wird automatisch durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceDetermined(Container parent, Image[] images) {
        LOG.debug("ProgressBarCustom.createInstanceDetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ")");
        return createInstanceDetermined(parent, images, false, -1, -1, false, DEFAULT_FONT, null, false);
    }

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Die Größe wird automatisch durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @param showText <code>TRUE</code>, wenn der Text über den Progress angezeigt werden soll, ansonsten <code>FALSE</code>
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceDetermined(Container parent, Image[] images, boolean showText) {
        LOG.debug("ProgressBarCustom.createInstanceDetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ", " + showText + ")");
        return createInstanceDetermined(parent, images, false, -1, -1, showText, DEFAULT_FONT, null, false);
    }

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Ist Breite oder Höhe nicht größer 0, wird die Größe durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @param cancelable Steuerung, ob die Möglichkeit des Abbruch vorhanden sein soll!
     * @param width normalerweise <b>-1</b> (auto), ansonsten Breite!
     * @param height normalerweise <b>-1</b> (auto), ansonsten Höhe!
     * @param showText <code>TRUE</code>, wenn der Text über den Progress angezeigt werden soll, ansonsten <code>FALSE</code>
     * @param textFont Font des Textes, welcher im Progress angezeigt wird, wenn <b>null</b>, wird der default-Font verwendet
     * @param textColor Fontcolor des Progress-Textes (wenn <b>null</b> wird eine Farbe abhängig von der Background-Color verwendet)
     * @param verticalTextAlignCentered TRUE = der Text wird vertikal in der Mitte gezeichnet, ansonsten unterhalb der Grafik
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceDetermined(Container parent, Image[] images, boolean cancelable, int width, int height,
            boolean showText, Font textFont, Color textColor, boolean verticalTextAlignCentered) {
        LOG.debug("ProgressBarCustom.createInstanceDetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ", " + cancelable + ", ..., " + showText + ",...)");
        // Determined bars never use the timer, so the interval is 0.
        return createInstance(parent, images, cancelable, width, height, showText, textFont, textColor, verticalTextAlignCentered, false, 0);
    }

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Die Größe wird automatisch durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceIndetermined(Container parent, Image[] images) {
        LOG.debug("ProgressBarCustom.createInstanceIndetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ")");
        // The default frame interval is 60 ms.
        return createInstanceIndetermined(parent, images, false, -1, -1, 60);
    }

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Die Größe wird automatisch durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @param intervallInMs Intervall (in ms!) der Zeit zwischen den Frames
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceIndetermined(Container parent, Image[] images, int intervallInMs) {
        LOG.debug("ProgressBarCustom.createInstanceIndetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ", " + intervallInMs + ")");
        return createInstanceIndetermined(parent, images, false, -1, -1, intervallInMs);
    }

    /**
     * Gibt eine neue Instanz von {@link ProgressBarCustom} zurück.
     * <p>
     * Ist Breite oder Höhe nicht größer 0, wird die Größe durch die Größe des ersten Bildes bestimmt.
     *
     * @param parent Swing-Components-Parent!
     * @param images Array der anzuzeigenden Bilder!
     * @param cancelable Steuerung, ob die Möglichkeit des Abbruch vorhanden sein soll!
     * @param width normalerweise <b>-1</b> (auto), ansonsten Breite!
     * @param height normalerweise <b>-1</b> (auto), ansonsten Höhe!
     * @param intervallInMs Intervall (in ms!) der Zeit zwischen den Frames
     * @return Instanz!
     */
    public static ProgressBarCustom createInstanceIndetermined(Container parent, Image[] images, boolean cancelable, int width, int height,
            int intervallInMs) {
        LOG.debug("ProgressBarCustom.createInstanceIndetermined(" + (parent == null ? "null" : parent.getName()) + ", "
                + (images == null ? "null" : "Images[" + images.length + "]") + ", " + cancelable + ", ..., " + intervallInMs + ")");
        // Indetermined bars never show text.
        return createInstance(parent, images, cancelable, width, height, false, null, null, false, true, intervallInMs);
    }

    private static ProgressBarCustom createInstance(Container parent, Image[] images, boolean cancelable, int width, int height, boolean showText,
            Font textFont, Color textColor, boolean verticalTextAlignCentered, boolean indetermined, int indeterminedIntervall) {
        // At least one image slot is required; getImg and getNextImg index into this array without
        // further checks.
        if (images == null || images.length < 1) {
            throw new IllegalArgumentException("Argument 'images' can not be null or empty!");
        }
        // If either dimension is not positive, both are replaced by the first image's size. For
        // example, a 64x64 image with showText and the 12 pt default font gives 64 x (64 + 36) =
        // 64x100.
        if (width <= 0 || height <= 0) {
            // A null first image gives a fixed 100x100 instead of a size read from the image.
            if (images[0] == null) {
                width = 100;
                height = 100;
            } else {
                int textHeight = 0;
                // The indetermined factories pass showText false, so no text space is ever added
                // for them. A null font is painted with the default font, so its size counts.
                if (showText) {
                    textHeight = 3 * (textFont != null ? textFont : DEFAULT_FONT).getSize();
                }
                width = images[0].getWidth(null);
                height = images[0].getHeight(null) + textHeight;
            }
        }
        if (parent == null) {
            return new ProgressBarCustom(images, cancelable, width, height, showText, textFont, textColor, verticalTextAlignCentered, indetermined,
                    indeterminedIntervall);
        } else if (parent instanceof Dialog) {
            return new ProgressBarCustom((Dialog) parent, images, cancelable, width, height, showText, textFont, textColor,
                    verticalTextAlignCentered, indetermined, indeterminedIntervall);
        } else if (parent instanceof Frame) {
            return new ProgressBarCustom((Frame) parent, images, cancelable, width, height, showText, textFont, textColor, verticalTextAlignCentered,
                    indetermined, indeterminedIntervall);
        } else {
            // Containers that are neither Dialog nor Frame are resolved through getRootParent. If
            // the result is still neither, the bar is created without an owner.
            parent = getRootParent(parent);
            if (parent instanceof Dialog) {
                return new ProgressBarCustom((Dialog) parent, images, cancelable, width, height, showText, textFont, textColor,
                        verticalTextAlignCentered, indetermined, indeterminedIntervall);
            } else if (parent instanceof Frame) {
                return new ProgressBarCustom((Frame) parent, images, cancelable, width, height, showText, textFont, textColor,
                        verticalTextAlignCentered, indetermined, indeterminedIntervall);
            } else {
                return new ProgressBarCustom(images, cancelable, width, height, showText, textFont, textColor, verticalTextAlignCentered,
                        indetermined, indeterminedIntervall);
            }
        }
    }

    /** ###################### **/
    /** Factory-Methoden-Ende  **/
    /** ###################### **/

    private final Style style;
    private Animation animation;

    private ProgressBarCustom(Image[] images, boolean cancelable, int width, int height, boolean showText, Font textFont, Color textColor,
            boolean verticalTextAlignCentered, boolean indetermined, int indeterminedIntervall) {
        super(cancelable, width, height);
        this.style = new Style(images, showText, textFont, textColor, verticalTextAlignCentered, indetermined, indeterminedIntervall);
    }

    private ProgressBarCustom(Dialog parent, Image[] images, boolean cancelable, int width, int height, boolean showText, Font textFont,
            Color textColor, boolean verticalTextAlignCentered, boolean indetermined, int indeterminedIntervall) {
        super(parent, cancelable, width, height);
        this.style = new Style(images, showText, textFont, textColor, verticalTextAlignCentered, indetermined, indeterminedIntervall);
    }

    private ProgressBarCustom(Frame parent, Image[] images, boolean cancelable, int width, int height, boolean showText, Font textFont,
            Color textColor, boolean verticalTextAlignCentered, boolean indetermined, int indeterminedIntervall) {
        super(parent, cancelable, width, height);
        this.style = new Style(images, showText, textFont, textColor, verticalTextAlignCentered, indetermined, indeterminedIntervall);
    }

    /**
     * The default range 0..100 means progress is treated directly as a percentage.
     */
    private int progressMinimum = 0;
    private int progressMaximum = 100;
    private int progress;
    private String progressString;

    public void setMinimumProgress(int minimum) {
        this.progressMinimum = minimum;
    }

    public void setMaximumProgress(int maximum) {
        this.progressMaximum = maximum;
    }

    public void setProgress(int progress) {
        setProgress(progress, null, "%");
    }

    public void setProgress(int progress, String progressString) {
        setProgress(progress, progressString, null);
    }

    public void setProgress(int progress, String progressString, String progressStringSuffix) {
        if (this.progressMinimum != 0 || this.progressMaximum != 100) {
            // Ausgabe des Progress in Prozent
            progress = (int) ((float) (progress - this.progressMinimum) / (float) (this.progressMaximum - this.progressMinimum) * 100);
        }
        if (progressStringSuffix == null) {
            progressStringSuffix = "";
        }
        if (progressString == null) {
            // With no explicit string, the text comes from the suffix alone. setProgress(42)
            // yields "42%". setProgress(42, null) yields "", which paints no text.
            progressString = (progressStringSuffix.isEmpty() ? "" : progress + progressStringSuffix);
        }
        // The bar is repainted only when the value or the text actually changes.
        if (this.progress != progress || this.progressString == null || !this.progressString.equals(progressString)) {
            this.progress = progress;
            this.progressString = progressString;
            repaintProgressBar();
        }
    }

    @Override
    protected void initProgressBar() {
        LOG.trace("initProgressBar() - init size: " + this.initWidth + " x " + this.initHeight + ")");
        // The panel is built once; later calls keep the existing panel and its size.
        if (animation == null) {
            final Dimension size = new Dimension(this.initWidth, this.initHeight);
            animation = new Animation(style);
            animation.setSize(this.initWidth, this.initHeight);
            // Preferred, minimum and maximum size are all fixed so layouts cannot stretch or
            // shrink the panel.
            animation.setPreferredSize(size);
            animation.setMinimumSize(size);
            animation.setMaximumSize(size);
        }
    }

    @Override
    protected Component getProgressBarComponent() {
        return animation;
    }

    @Override
    protected void onShowProgressBar() {
        LOG.trace("onShowProgressBar()");
        animation.start();
    }

    @Override
    protected void onHideProgressBar() {
        LOG.trace("onHideProgressBar()");
        animation.stop();
    }

    /**
     * Holds the images and text settings and tracks which image is currently shown.
     */
    private class Style {

        private final Image[] images;
        private final boolean showText;
        private Font textFont;
        private Color textColor;
        private final boolean verticalTextAlignCentered;
        private final boolean indetermined;
        private final int indeterminedIntervall;
        private final double risingSteps;
        /**
         * Starting at -1 makes the first getImg always set an index and the first getNextImg
         * return image 0. Both methods share this index.
         */
        private int lastImageIndex = -1;

        public Style(Image[] images, boolean showText, Font textFont, Color textColor, boolean verticalTextAlignCentered, boolean indetermined,
                int indeterminedDelay) {
            this.images = images;
            this.showText = showText;
            this.textFont = textFont;
            this.textColor = textColor;
            this.verticalTextAlignCentered = verticalTextAlignCentered;
            this.indetermined = indetermined;
            this.indeterminedIntervall = indeterminedDelay;
            // The number of transitions between images, one less than the image count.
            this.risingSteps = this.images.length - 1;
        }

        public Image getImg(int progress) {
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }
            // Maps a percentage onto the image list in equal steps. With 5 images there are 4
            // steps of 25, so progress 60 gives 60 / 25 = 2.4, which is index 2. Progress 100
            // gives index 4, the last image. With a single image, 100.0 / 0 is Infinity, so every
            // progress maps to index 0.
            int imageIndex = (int) (progress / (100.0 / this.risingSteps));
            if (imageIndex != this.lastImageIndex) {
                // Any index outside the array falls back to the first image rather than throwing.
                this.lastImageIndex = (imageIndex >= 0 && imageIndex < this.images.length ? imageIndex : 0);
            }
            return this.images[this.lastImageIndex];
        }

        public Image getNextImg() {
            this.lastImageIndex++;
            // Wraps around to the first image after the last one, so the frames loop.
            if (this.lastImageIndex < 0 || this.lastImageIndex >= this.images.length) {
                this.lastImageIndex = 0;
            }
            return this.images[this.lastImageIndex];
        }

        public boolean isShowText() {
            return this.showText;
        }

        public Font getTextFont() {
            // A null font falls back to the default font on first use.
            if (this.textFont == null) {
                this.textFont = DEFAULT_FONT;
            }
            return this.textFont;
        }

        public Color getTextColor() {
            if (this.textColor == null) {
                // Picks the text color from the brightness (HSB value) of bgColor. Below 0.4 the
                // background counts as dark and light gray text is used, otherwise dark gray. The
                // choice is cached, so later background changes do not alter it.
                final float brightness = Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null)[2];
                if (brightness < 0.4f) {
                    // dunkel
                    this.textColor = new Color(200, 200, 200, 254);
                } else {
                    // hell
                    this.textColor = new Color(45, 45, 45, 254);
                }
            }
            return this.textColor;
        }

        public double getRisingSteps() {
            return this.risingSteps;
        }

        public boolean isVerticalTextAlignCentered() {
            return verticalTextAlignCentered;
        }

        public boolean isIndetermined() {
            return indetermined;
        }

        public int getIndeterminedIntervall() {
            return indeterminedIntervall;
        }

    }

    /**
     * Animationspanel (ein einfaches JPanel mit 'Animation' ;-)
     */
    private class Animation extends JPanel {

        private final Style style;
        private Timer timer;

        private Animation(Style style) {
            this.style = style;
            // A fully transparent background lets the owner's background show around the images.
            super.setBackground(new Color(0, 0, 0, 0));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g;
            final Dimension splashSize = getSize();
            // In indetermined mode every paint advances one frame, so any repaint steps the
            // animation, not just the timer's. Determined mode picks the image from the current
            // progress.
            final Image img = (style.isIndetermined() ? style.getNextImg() : style.getImg(progress));
            // A null image, which the factories allow as the first one, paints nothing.
            final int width = img != null ? img.getWidth(null) : 0;
            final int height = img != null ? img.getHeight(null) : 0;
            // Centers the image in the panel. For a 100x136 panel and a 64x64 image, posX = 50 -
            // 32 = 18 and posY = 68 - 32 = 36.
            int posX = splashSize.width / 2 - width / 2;
            int posY = splashSize.height / 2 - height / 2;

            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            g2d.drawImage(img, posX, posY, null);

            // Infotext verarbeiten
            if (style.isShowText()) {
                g2d.setColor(this.style.getTextColor());
                g2d.setFont(this.style.getTextFont());
                final FontMetrics fm = g2d.getFontMetrics();
                final String s = progressString;
                if (s != null && !s.isEmpty()) {
                    posX = splashSize.width / 2 - fm.stringWidth(s) / 2;
                    // When centered, the baseline is offset so the glyphs sit around the vertical
                    // middle. Otherwise the baseline lies one font height below the image's bottom
                    // edge.
                    posY = (this.style.isVerticalTextAlignCentered() ? splashSize.height / 2 + (fm.getAscent() - fm.getLeading()) / 2
                            : splashSize.height / 2 + height / 2 + fm.getHeight());
                    g2d.drawString(s, posX, posY);
                }
            }

        }

        /**
         * Repaint-Timer starten
         */
        private void start() {
            // Determined bars are repainted through setProgress, so only the indetermined mode
            // needs a timer.
            if (!this.style.isIndetermined()) {
                // nur für 'indetermined' notwendig
                return;
            }
            try {
                // Cancels any earlier timer so repeated show calls never leave two timers running.
                stop();
                this.timer = new Timer();
                // java.util.Timer runs the task on its own background thread. The first repaint
                // happens after one interval, then repeats at that interval.
                this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Skips repaints once the panel is no longer displayable.
                            if (isDisplayable()) {
                                repaintProgressBar();
                            }
                        } catch (Exception e) {
                            // On any failure the task cancels itself and drops the timer
                            // reference; only a later start creates a new one.
                            try {
                                cancel();
                                timer = null;
                            } catch (Exception e1) {
                                // nichts zu tun
                            }
                        }
                    }
                }, this.style.getIndeterminedIntervall(), this.style.getIndeterminedIntervall());
            } catch (Exception e) {
                // nichts zu tun
            }
        }

        /**
         * Repaint-Timer stoppen, sofern vorhanden!
         */
        private void stop() {
            try {
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
            } catch (Exception e) {
                // nichts zu tun
            }
        }

    }

}
