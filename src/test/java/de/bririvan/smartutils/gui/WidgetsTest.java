package de.bririvan.smartutils.gui;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.gui.menu.JMenuItemSpinner;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class WidgetsTest {

	/** A key typed into the field, as its key listeners hear it. */
	private static void typed(JTextField field, char c) {
		// Only keyPressed is delivered, with the character's extended key code; a listener acting
		// on keyTyped or keyReleased would see nothing.
		for (KeyListener l : field.getKeyListeners()) {
			l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		}
	}

	@Test
	void byteEditorShowsTheCharacterAndFollowsItsSpinner() throws Exception {
		ByteEditorPanel panel = edtGet(ByteEditorPanel::new);
		JSpinner spinner = find(panel, JSpinner.class, s -> true);
		// Only a text field that is a direct child of the panel is taken, so the text field inside
		// the spinner's own editor, which find also visits, is skipped.
		JTextField text = find(panel, JTextField.class, t -> t.getParent() == panel);
		edt(() -> {
			// the starting value 0 is shown before any is set
			assertEquals("NUL", text.getText());
			panel.setByteValue(65);
			assertEquals("A", text.getText());
			assertEquals(65, spinner.getValue());
			panel.setByteValue(13);
			assertEquals("CR", text.getText());

			spinner.setValue(66);
			assertEquals(66, panel.getByteValue());
			assertEquals("B", text.getText());

			typed(text, 'z');
			// The char is compared as its int code, 122, because the panel keeps the byte as an
			// int.
			assertEquals((int) 'z', panel.getByteValue());
			assertEquals((int) 'z', spinner.getValue());
			// a character outside 0..255 resets the value
			typed(text, '\u20ac');
			assertEquals(0, panel.getByteValue());
			assertEquals("NUL", text.getText());
		});
		// Run off the event thread: setByteValue checks the 0..255 range itself, and 256 and -1
		// are the first values outside on each side.
		assertThrows(IllegalArgumentException.class, () -> panel.setByteValue(256));
		assertThrows(IllegalArgumentException.class, () -> panel.setByteValue(-1));
	}

	@Test
	void labelsAndMenuSpinner() throws Exception {
		// The expected text is built from the current year, so it keeps matching without edits.
		String copyright = "Example Software Co. \u00a9 " + Year.now().getValue();
		assertEquals(copyright, new CopyrightLabel().getText());
		assertEquals(copyright + " - LogManager", new CopyrightLabel("LogManager").getText());
		assertEquals(copyright + " - LogManager", new CopyrightLabel(WidgetsTest.class, "LogManager").getText());
		assertEquals(copyright, new CopyrightLabel(WidgetsTest.class).getText());
		// the version of the class's jar follows after a space
		String version = StringUtils.class.getPackage().getImplementationVersion();
		assertEquals(copyright + " " + version, new CopyrightLabel(StringUtils.class).getText());
		assertEquals(copyright + " - LogManager " + version, new CopyrightLabel(StringUtils.class, "LogManager").getText());

		JLabel clock = new DateTimeLabel("HH:mm:ss");
		// Waits up to 3 s for the first tick, since the label can be empty until its timer first
		// fires.
		long end = System.currentTimeMillis() + 3000;
		while (clock.getText().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		String first = clock.getText();
		assertTrue(first.matches("\\d\\d:\\d\\d:\\d\\d"), first);
		// Sleeping just over 2 s makes sure at least one whole second has turned, so the HH:mm:ss
		// text must differ.
		Thread.sleep(2100);
		assertNotEquals(first, clock.getText());
		// its timer does not keep the application running
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon()));

		// Built on the event thread; the model starts at 3 in 0..10, and setVelue moves it to 7,
		// which both getVelue and the spinner must then report.
		JMenuItemSpinner item = edtGet(() -> {
			JMenuItemSpinner i = new JMenuItemSpinner();
			i.setText("Size");
			i.setSpinnerModel(new SpinnerNumberModel(3, 0, 10, 1));
			i.setVelue(7);
			return i;
		});
		assertEquals(7, item.getVelue());
		assertEquals(7, item.getSpinner().getValue());
		// The item must be wider than its spinner alone, since its text also takes room.
		assertTrue(item.getPreferredSize().width > item.getSpinner().getPreferredSize().width);
	}

	@Test
	void touchClicksWithinTheIntervalArriveAsOneEvent() throws Exception {
		List<Integer> counts = Collections.synchronizedList(new ArrayList<>());
		// With a 200 ms interval, clicks at t, t+80 and t+160 each fall within 200 ms of the one
		// before, so they form one series reported once with click count 3.
		TouchMouseAdapter adapter = new TouchMouseAdapter(200) {
			@Override
			public void onMouseClicked(MouseEvent e) {
				counts.add(e.getClickCount());
			}
		};
		JLabel source = new JLabel();
		long t = System.currentTimeMillis();
		for (long when : new long[] { t, t + 80, t + 160 }) {
			adapter.mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, when, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		}
		// The merged event arrives only after the interval has passed without another click, so
		// the test sleeps twice its length; the list is synchronized because it may be filled from
		// another thread.
		Thread.sleep(400);
		assertEquals(List.of(3), counts);

		// too late for the series: a new count of 1
		adapter.mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, t + 1000, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// a press and a release a few pixels apart count as a click too
		adapter.mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, t + 1500, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		adapter.mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, t + 1600, 0, 9, 5, 1, false, MouseEvent.BUTTON1));
		// The click at t+1000 is 840 ms after the series, and the press/release pair at
		// t+1500..t+1600 is again far from it, so each becomes its own event with count 1.
		Thread.sleep(400);
		assertEquals(List.of(3, 1, 1), counts);
	}
}
