/*
 * Tests ImagePanel's painting by drawing it into an offscreen image and reading single pixels. It
 * also tests the demo main by finding the frame that main opens and counting its panels. Colours
 * are compared after masking off the alpha byte.
 */
package de.bririvan.smartutils.image;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.gui.SwingTestUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class ImagePanelTest {

	/**
	 * A solid square of one colour, size by size pixels.
	 */
	private static BufferedImage filled(Color color, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		return img;
	}

	@Test
	void paintsTheScaledHighResolutionImageAfterTheLowOne() throws Exception {
		ImagePanel panel = new ImagePanel(filled(Color.RED, 10), filled(Color.GREEN, 40));
		panel.setBackground(Color.BLUE);
		panel.setSize(100, 50);
		BufferedImage canvas = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		List<Integer> painted = new ArrayList<>();
		edt(() -> {
			// The centre pixel (50, 25) is sampled after each of three paints into the same
			// canvas.
			for (int i = 0; i < 3; i++) {
				panel.paint(canvas.getGraphics());
				painted.add(canvas.getRGB(50, 25) & 0xFFFFFF);
			}
		});
		// low, then high, and a fresh repaint starts low again
		assertEquals(List.of(0xFF0000, 0x00FF00, 0xFF0000), painted);
		// scaled to the height and centred: 50x50 at x=25
		assertEquals(0x0000FF, canvas.getRGB(20, 25) & 0xFFFFFF);
		// The 10 px red image is also scaled to 50x50, so x=26 lies just inside its left edge and
		// x=20 sits in the 25 px blue margin.
		assertEquals(0xFF0000, canvas.getRGB(26, 25) & 0xFFFFFF);

		ImagePanel highOnly = new ImagePanel(filled(Color.GREEN, 40));
		highOnly.setSize(100, 50);
		edt(() -> highOnly.paint(canvas.getGraphics()));
		// With a single image, the high one is painted on the very first paint.
		assertEquals(0x00FF00, canvas.getRGB(50, 25) & 0xFFFFFF);
	}

	@Test
	void demoMainOpensTheWindowWithTwoPanels() throws Exception {
		ImagePanel.main();
		edt(() -> {
			JFrame frame = (JFrame) List.of(Frame.getFrames()).stream().filter(f -> "ImagePanel-Test".equals(f.getTitle())).findFirst().get();
			assertTrue(frame.isShowing());
			List<ImagePanel> panels = new ArrayList<>();
			// The predicate adds each panel and returns false, so find never stops early and
			// visits the whole tree, collecting every ImagePanel.
			SwingTestUtil.find(frame, ImagePanel.class, p -> !panels.add(p));
			assertEquals(2, panels.size());
			frame.dispose();
		});
	}
}
