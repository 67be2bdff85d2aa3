package de.bririvan.smartutils.image;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.gui.GuiComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A panel capable to paint an image scaled
 * <p>
 * Extended functionality is provided by differentiate between high- and low resolution image
 */

public class ImagePanel extends JPanel {


    /**
     * Demo: the upper panel shows only image1. The lower one starts with image1 as its
     * low-resolution image and switches to image2 after the debug delay.
     */
    public static void main(String... args) {

        JFrame frame = new JFrame("ImagePanel-Test");

        JPanel rootPanel = new JPanel();
        JPanel overlayPanel = new JPanel();
        JPanel contentPanel = new JPanel(new GridLayout(2, 1));

        BufferedImage image1 = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BufferedImage image2 = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        ImagePanel imagePanel1 = new ImagePanel(image1);
        ImagePanel imagePanel2 = new ImagePanel(image1, image2);

        // With OverlayLayout the component added first lies on top, so overlayPanel, added before
        // contentPanel, covers the images while visible.
        rootPanel.setLayout(new OverlayLayout(rootPanel));
        overlayPanel.setOpaque(true);
        overlayPanel.setVisible(false);
        overlayPanel.setBackground(new Color(150, 150, 150, 150));

        // Drawing into the images after the panels are built still shows, since the panels keep
        // the image references and paint later.
        Graphics g = image1.getGraphics();
        g.setColor(Color.yellow);
        g.fillRect(100, 100, 100, 100);

        g = image2.getGraphics();
        g.setColor(Color.green);
        g.fillOval(200, 200, 200, 200);

        imagePanel1.setBackground(new Color(60, 60, 60));
        imagePanel2.setBackground(new Color(50, 50, 50));

        imagePanel2.debugDealay = true;

        contentPanel.add(imagePanel1);
        contentPanel.add(imagePanel2);

        rootPanel.add(overlayPanel);
        rootPanel.add(contentPanel);

        frame.add(rootPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setPreferredSize(new Dimension(500, 500));
        frame.pack();
        frame.setLocationRelativeTo(null);

        // After 5 s the semi-transparent overlay appears for 4 s to exercise the isCovered check
        // in paintComponent.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                overlayPanel.setVisible(true);
                Thread.sleep(4000);
                overlayPanel.setVisible(false);
            } catch (Exception e) {}
        }).start();
        frame.setVisible(true);
    }



    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ImagePanel.class.getSimpleName());

    /**
     * These quality hints are applied only to the high-resolution pass; the low-resolution pass
     * keeps the default hints.
     */
    private final Map<RenderingHints.Key, Object> renderingHints = new HashMap<>();
    private Image imageLowRes;
    private Image imageHighRes;
    /**
     * True means the next paint uses imageHighRes. With a low-resolution image present it
     * alternates: a low pass sets it and a high pass clears it, so every fresh repaint starts low
     * again.
     */
    private boolean drawHighRes = false;
    private boolean debugDealay = false;

    public ImagePanel() {
        init();
    }

    /**
     * Constuctor with high resolution image
     * @param imageHighRes The image to be drawn
     */
    public ImagePanel(Image imageHighRes) {
        init();
        setImage(imageHighRes);
    }

    /**
     * Constuctor with differentiate between low resolution and high resolution images
     * @param imageLowRes The image which is drawn for a short time
     * @param imageHighRes The image which is drawn later on
     */
    public ImagePanel(Image imageLowRes, Image imageHighRes) {
        init();
        setImages(imageLowRes, imageHighRes);
    }

    private void init() {
        renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
    }

    /**
     * Set the image with high resolution to be drawn
     * @param imageHighRes The image to be drawn
     */
    public final void setImage(Image imageHighRes) {
        // An existing low-resolution image is kept, but the first paint draws the high one
        // directly. No repaint is triggered here.
        this.imageHighRes = imageHighRes;
        drawHighRes = true;
    }

    /**
     * Set the two images as image with different resolution
     * @param imageLowRes The image which is drawn for a short time
     * @param imageHighRes The image which is drawn later on
     */
    public final void setImages(Image imageLowRes, Image imageHighRes) {
        // The first paint draws the low-resolution image and then requests the high one. No
        // repaint is triggered here.
        this.imageLowRes = imageLowRes;
        this.imageHighRes = imageHighRes;
        drawHighRes = false;
    }

    /**
     * Do the actualy painting if any source image is present.
     * For a given low resolution image the high resolution image will be drawn later on.
     * @param g The graphics to be painted on
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        boolean disableHighRes = GuiComponentUtils.isCovered(this);
        // High resolution is used when requested and not covered, or when there is no
        // low-resolution image; a null result paints only the background.
        Image image = (drawHighRes && !disableHighRes) || imageLowRes == null ? imageHighRes : imageLowRes;
        if( image != null ) {
            long d = System.currentTimeMillis();
            // The panel observes the image, so one still loading is painted again once it is there.
            int imageHeight = image.getHeight(this);
            int imageWidth = image.getWidth(this);
            // Fit inside the panel keeping the aspect ratio: the smaller ratio wins and the image
            // is centred. Example: panel 500x250, image 600x600 gives ratios 0.417 and 0.833, so
            // 250x250 at x=125, y=0.
            float ratioHeight = (float)getHeight() / imageHeight;
            float ratioWidth = (float)getWidth() / imageWidth;
            int height = ratioHeight < ratioWidth ? this.getHeight() : (int)(imageHeight * ratioWidth);
            int width = ratioHeight < ratioWidth ? (int)(imageWidth * ratioHeight) : this.getWidth();
            int x = (getWidth() - width) / 2;
            int y = (getHeight() - height) / 2;
            if( drawHighRes )
                ((Graphics2D)g).setRenderingHints(renderingHints);
            g.drawImage(image, x, y, width, height, this);
            LOG.trace("paintComponent(...) - duration " + (System.currentTimeMillis() - d) + "ms for " + imageWidth + "x" + imageHeight + "px");
            // An uncovered low pass, or no low image at all, asks for the high pass. Otherwise,
            // after a high pass or while covered, the flag is reset so the next repaint starts
            // low.
            if( (!drawHighRes && !disableHighRes) || imageLowRes == null ) {
                if( debugDealay ) {
                    // Debug only: the switch to high resolution waits 2 s on a separate thread.
                    new Thread(() -> {
                        try {
                            Thread.sleep(2000);
                            if( !drawHighRes || imageLowRes != null ) {
                                drawHighRes = true;
                                repaint();
                            }
                        } catch (Exception e) {}
                    }).start();
                }
                else {
                    // redraw non interactive in high resolution
                    if( !drawHighRes || imageLowRes != null ) {
                        drawHighRes = true;
                        repaint();
                    }
                }
            }
            else
                drawHighRes = false;

        }
    }
}
