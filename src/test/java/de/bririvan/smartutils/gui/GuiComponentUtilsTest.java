/*
 * Tests GuiComponentUtils and LookAndFeelHelper on real windows. Every window a test creates is
 * recorded and disposed on the event thread after the test. The key tests send real key presses
 * with java.awt.Robot, so they need a display and window focus. await reads Swing state on the
 * event thread until a condition holds.
 */
package de.bririvan.smartutils.gui;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.formdev.flatlaf.FlatDarkLaf;

class GuiComponentUtilsTest {

	/**
	 * Windows created during one test; close disposes them all afterwards.
	 */
	private final List<java.awt.Window> windows = new ArrayList<>();

	@AfterEach
	void close() throws Exception {
		edt(() -> windows.forEach(java.awt.Window::dispose));
	}

	/**
	 * The condition runs through edtGet so Swing state is read on the event thread; it is checked
	 * every 50 ms and fails with an AssertionError after 5 s.
	 */
	private static void await(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!edtGet(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}

	private static void type(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
		// waitForIdle lets the key events be processed before the next step.
		robot.waitForIdle();
	}

	@Test
	void enterMovesTheFocusAndClicksFocusedButtons() throws Exception {
		AtomicInteger clicks = new AtomicInteger();
		JTextField first = new JTextField(10);
		JTextField second = new JTextField(10);
		JButton button = new JButton("ok");
		edt(() -> {
			JFrame frame = new JFrame("enter");
			windows.add(frame);
			frame.setLayout(new FlowLayout());
			frame.add(first);
			frame.add(second);
			frame.add(button);
			button.addActionListener(e -> clicks.incrementAndGet());
			// The Enter handling is installed on the content pane and applies to the fields and
			// the button inside it.
			GuiComponentUtils.addFocusForwardKeyEnter(frame.getContentPane());
			frame.pack();
			frame.setVisible(true);
			// Focus is requested only once the frame is visible, since a hidden component cannot
			// take it.
			first.requestFocus();
		});
		// Focus arrives later, through events, so it is awaited and not asserted at once.
		await(first::isFocusOwner);
		Robot robot = new Robot();
		type(robot, KeyEvent.VK_ENTER);
		await(second::isFocusOwner);
		type(robot, KeyEvent.VK_ENTER);
		await(button::isFocusOwner);
		// Pressing Enter on a field only moves the focus; the button is not clicked until Enter is
		// pressed while the button has focus.
		assertEquals(0, clicks.get());
		type(robot, KeyEvent.VK_ENTER);
		await(() -> clicks.get() == 1);
		// After the click the focus stays on the button instead of moving on.
		assertTrue(button.isFocusOwner());
	}

	@Test
	void escapeClosesTheWindow() throws Exception {
		JDialog dialog = edtGet(() -> {
			JDialog d = new JDialog((JFrame) null, "escape");
			windows.add(d);
			d.add(new JTextField(10));
			d.pack();
			d.setVisible(true);
			GuiComponentUtils.addCloseKeyEscape(d);
			return d;
		});
		// The key press must reach the dialog, so the test waits until the dialog has focus.
		await(dialog::isFocused);
		type(new Robot(), KeyEvent.VK_ESCAPE);
		// A disposed dialog is no longer displayable, which shows that Escape closed it.
		await(() -> !dialog.isDisplayable());
	}

	@Test
	void stateListenerHearsShowAndHide() throws Exception {
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		JPanel panel = new JPanel();
		JFrame frame = edtGet(() -> {
			JFrame f = new JFrame("state");
			windows.add(f);
			f.add(panel);
			// StateAdapter lets only the three relevant callbacks be overridden.
			GuiComponentUtils.addStateListener(panel, new StateAdapter() {
				@Override
				public void onShown() {
					heard.add("shown");
				}

				@Override
				public void onShownFirstTime() {
					heard.add("first");
				}

				@Override
				public void onHidden() {
					heard.add("hidden");
				}
			});
			f.pack();
			return f;
		});
		edt(() -> frame.setVisible(true));
		// The first showing gives two events, "first" and then "shown".
		await(() -> heard.size() == 2);
		edt(() -> frame.setVisible(false));
		await(() -> heard.size() == 3);
		edt(() -> frame.setVisible(true));
		await(() -> heard.size() == 4);
		// a maximized window is iconified and restored
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_STATE_CHANGED, Frame.MAXIMIZED_BOTH, Frame.ICONIFIED | Frame.MAXIMIZED_BOTH)));
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_STATE_CHANGED, Frame.ICONIFIED | Frame.MAXIMIZED_BOTH, Frame.MAXIMIZED_BOTH)));
		assertEquals(List.of("first", "shown", "hidden", "shown", "hidden", "shown"), heard);
	}

	@Test
	void windowLookupVisibilityAndCover() throws Exception {
		JPanel inner = new JPanel();
		JPanel overlay = new JPanel();
		// A one-row grid of three columns places the panels side by side.
		JPanel content = new JPanel(new GridLayout(1, 3));
		JPanel second = new JPanel();
		JPanel third = new JPanel();
		edt(() -> {
			JFrame frame = new JFrame("cover");
			windows.add(frame);
			JPanel root = new JPanel();
			// OverlayLayout stacks overlay and content in the same area; the overlay starts
			// hidden.
			root.setLayout(new OverlayLayout(root));
			overlay.setOpaque(false);
			overlay.setVisible(false);
			inner.setBackground(Color.RED);
			content.add(inner);
			content.add(second);
			content.add(third);
			root.add(overlay);
			root.add(content);
			frame.add(root);
			frame.setSize(300, 200);
			// Before setVisible the frame is not showing, so the check is false.
			assertFalse(GuiComponentUtils.isWindowVisible(inner));
			frame.setVisible(true);
			assertSame(frame, GuiComponentUtils.getWindowFromComponent(inner));
			assertSame(frame, GuiComponentUtils.getWindowFromComponent(frame));
			// A panel in no window has no window to return.
			assertNull(GuiComponentUtils.getWindowFromComponent(new JPanel()));
			assertTrue(GuiComponentUtils.isWindowVisible(inner));
		});
		// The test waits until the panels are on screen and have their bounds before checking
		// cover.
		await(inner::isShowing);
		edt(() -> {
			// side by side, nothing on top
			assertFalse(GuiComponentUtils.isCovered(inner) || GuiComponentUtils.isCovered(second) || GuiComponentUtils.isCovered(third));
			overlay.setVisible(true);
			// validate lays out the overlay, which was just made visible, so it gets its bounds.
			overlay.getParent().validate();
			// The overlay is not opaque, yet it still counts as covering inner.
			assertTrue(GuiComponentUtils.isCovered(inner));
		});
	}

	@Test
	void darkLookAndFeelWithAndWithoutAccent() throws Exception {
		edt(() -> {
			LookAndFeelHelper.setDarkLookAndFeel();
			assertSame(FlatDarkLaf.class, UIManager.getLookAndFeel().getClass());
			// The helper sets the scrollbar thumb arc to 999.
			assertEquals(999, UIManager.get("ScrollBar.thumbArc"));

			Color base = new Color(0x20, 0x50, 0x80);
			LookAndFeelHelper.setDarkLookAndFeel(base);
			float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
			// The focus color is the accent with its brightness multiplied by 1.25.
			Color focus = Color.getHSBColor(hsb[0], hsb[1], hsb[2] * 1.25f);
			// Only the RGB part is compared; the alpha byte is masked off.
			assertEquals(focus.getRGB() & 0xFFFFFF, UIManager.getColor("Component.focusColor").getRGB() & 0xFFFFFF);
			assertEquals(base.getRGB() & 0xFFFFFF, UIManager.getColor("Button.default.background").getRGB() & 0xFFFFFF);
			// Each channel becomes two uppercase hex digits: 10 gives 0A, 200 gives C8 and 255
			// gives FF.
			assertEquals("0AC8FF", LookAndFeelHelper.hexColor(new Color(10, 200, 255)));

			// a brightness scaled above 1 is capped, so the shades keep the accent's hue
			Color bright = new Color(0x0078D7);
			LookAndFeelHelper.setDarkLookAndFeel(bright);
			hsb = Color.RGBtoHSB(bright.getRed(), bright.getGreen(), bright.getBlue(), null);
			// 0x0078D7 has brightness 215/255, about 0.84; times 1.25 that is about 1.05, so it is
			// capped at 1.
			int brightest = Color.getHSBColor(hsb[0], hsb[1], 1f).getRGB() & 0xFFFFFF;
			assertEquals(brightest, UIManager.getColor("Component.focusColor").getRGB() & 0xFFFFFF);
			assertEquals(brightest, UIManager.getColor("Component.linkColor").getRGB() & 0xFFFFFF);
		});
	}
}
