/*
 * Integration test of the log manager window. Each test writes a small log tree, opens the frame
 * on the event thread and drives its fields, buttons and list with real Swing events, then reads
 * the results back on the event thread. The helpers pick components by the order in which find
 * visits them, so adding or moving a text field or search button changes what field(i) or
 * button(text, i) returns. Open files are counted through /proc, and one test needs a kernel file,
 * so the tests rely on Linux.
 */
package de.bririvan.log_manager.gui;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static de.bririvan.smartutils.compress.ZipUtilTest.openHandles;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static de.bririvan.smartutils.gui.SwingTestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives LogManager's window as a user does, on log files under ./logs.
 */
class LogManagerMainTest {

	/**
	 * This path is relative to the working directory, and the folder is removed after every test.
	 */
	private static final File LOGS = new File("logs");

	private LogManagerMain frame;

	@BeforeEach
	void writeLogsAndOpen() throws Exception {
		// The sub folder must exist before app2.log is written, because Files.writeString does not
		// create parent folders.
		new File(LOGS, "sub").mkdirs();
		// app1 holds two TRX1 entries, one followed by a line without a time stamp, plus one TRX3
		// entry. app2 holds TRX2 and a TRX1 entry whose time falls between app1's two TRX1
		// entries.
		Files.writeString(new File(LOGS, "app1.log").toPath(),
				"2024-03-05 10:15:30.123+01 INFO  [main] <TRX1> (a.B:1) - start order 4711\n"
				+ "2024-03-05 10:15:31.000+01 INFO  [main] <TRX1> (a.B:2) - booked\n"
				+ "  continued line of the booking\n"
				+ "2024-03-05 10:15:35.000+01 INFO  [main] <TRX3> (a.B:3) - other work\n");
		Files.writeString(new File(LOGS, "sub/app2.log").toPath(),
				"2024-03-05 10:15:29.000+01 INFO  [main] <TRX2> (c.D:1) - Order 4711 received\n"
				+ "2024-03-05 10:15:30.500+01 INFO  [main] <TRX1> (c.D:2) - handled\n");
		// a zip is skipped, whatever it holds
		Files.writeString(new File(LOGS, "old.zip").toPath(), "2024-03-05 10:00:00.000+01 INFO  [main] <TRX9> (x.Y:1) - order 4711\n");
		// The frame is built and shown on the event thread and handed back to the test thread.
		frame = edtGet(() -> {
			LogManagerMain f = new LogManagerMain();
			f.setVisible(true);
			return f;
		});
	}

	@AfterEach
	void closeAndClean() throws Exception {
		// The frame is disposed on the event thread before its log files are deleted.
		edt(() -> frame.dispose());
		FileAndPathHelper.deleteFolder(LOGS);
		LOGS.delete();
	}

	private JTextField field(int index) {
		List<JTextField> fields = new ArrayList<>();
		// The predicate always returns false, because add returns true, so find never stops early
		// and the list gathers every text field in visiting order.
		find(frame, JTextField.class, f -> !fields.add(f));
		return fields.get(index);
	}

	private JButton button(String text, int index) {
		List<JButton> buttons = new ArrayList<>();
		// This uses the same trick: only buttons with exactly this text are added and none ends
		// the search, so index 1 is the second button with that label.
		find(frame, JButton.class, b -> b.getText().equals(text) && !buttons.add(b));
		return buttons.get(index);
	}

	@SuppressWarnings("unchecked")
	private JList<String> list() {
		return find(frame, JList.class, l -> true);
	}

	private List<String> listed() throws Exception {
		// The list is read on the event thread; the cast assumes the list model is a
		// DefaultListModel.
		return edtGet(() -> Collections.list(((javax.swing.DefaultListModel<String>) list().getModel()).elements()));
	}

	@Test
	void searchTextListsItsTransactionsAndLoadShowsThemAcrossFiles() throws Exception {
		edt(() -> {
			// This matches "start order 4711" in app1 and "Order 4711 received" in app2. TRX2
			// comes first because its entry at 10:15:29 is earlier than TRX1's at 10:15:30.123,
			// and TRX9 from old.zip never appears.
			field(0).setText("order 4711");
			button("search...", 0).doClick();
		});
		// found ignoring case, in order of each ID's earliest entry
		assertEquals(List.of("TRX2", "TRX1"), listed());
		// the searched files are closed again
		assertEquals(0, openHandles(LOGS));

		edt(() -> {
			list().setSelectedValue("TRX1", false);
			// A double click (click count 2) with button 1 on the selected ID opens its tabs.
			list().dispatchEvent(new MouseEvent(list(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
		List<String> titles = edtGet(() -> {
			List<String> t = new ArrayList<>();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				t.add(tabs.getTitleAt(i));
			}
			return t;
		});
		// The combined tab comes first; the file tabs have no fixed order, so they are compared
		// after sorting.
		assertEquals("combined", titles.get(0));
		assertEquals(List.of("app1.log", "app2.log"), titles.subList(1, 3).stream().sorted().toList());

		JTextArea combined = find((java.awt.Container) tabs.getComponentAt(0), JTextArea.class, a -> true);
		String text = combined.getText();
		assertTrue(text.startsWith("======================================\r\nstart time:   "), text);
		assertTrue(text.contains("end time:     ") && text.contains("elapsed time: "), text);
		// merged by time, each run of entries under the banner of its file
		int first = text.indexOf("----------======= app1.log =======----------");
		int second = text.indexOf("----------======= app2.log =======----------");
		int handled = text.indexOf("handled");
		int booked = text.indexOf("booked\r\n  continued line of the booking");
		// TRX1's entries in time order are app1 at 30.123, app2 at 30.500 and app1 at 31.000, so
		// the banners run app1, app2, app1. The header comes before the first banner, a second
		// app1 banner follows "handled", and the continuation line stays joined to "booked" by
		// CRLF.
		assertTrue(first > 0 && first < text.indexOf("start order 4711") && second < handled && handled < booked
				&& text.lastIndexOf("----------======= app1.log") > handled, text);
		// Only TRX1 was loaded, so the TRX3 and TRX2 lines are left out; only app1's "start order
		// 4711" line is left to be highlighted.
		assertTrue(!text.contains("TRX3") && !text.contains("TRX2"), text);
		// the search text is marked
		assertEquals(1, combined.getHighlighter().getHighlights().length);

		JTextArea app2 = find((java.awt.Container) tabs.getComponentAt(titles.indexOf("app2.log")), JTextArea.class, a -> true);
		// The file tab starts with the same header and ends with app2's TRX1 line.
		assertTrue(app2.getText().startsWith("======================================\r\nstart time:   ")
				&& app2.getText().endsWith("(c.D:2) - handled\r\n"), app2.getText());
	}

	@Test
	void enterOnTransactionFieldListsThatId() throws Exception {
		edt(() -> {
			// field(1) is the transaction ID field; pressing Enter in it lists the ID without any
			// button click.
			field(1).setText("TRX3");
			field(1).dispatchEvent(new KeyEvent(field(1), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals(List.of("TRX3"), listed());

		edt(() -> {
			field(1).setText("TRX404");
			// An ID found in no file, searched with the second search button, empties the list.
			button("search...", 1).doClick();
		});
		assertEquals(List.of(), listed());
	}

	@Test
	void aFileThatCannotBeOpenedEmptiesTheListAndIsNamed() throws Exception {
		edt(() -> {
			// A first search fills the list, so the test can see it being emptied.
			field(0).setText("order 4711");
			button("search...", 0).doClick();
		});
		assertEquals(List.of("TRX2", "TRX1"), listed());
		// a write-only kernel file, which not even root can open for reading
		Path unreadable = Path.of("/sys/bus/platform/drivers_probe");
		boolean opens = false;
		try (InputStream in = Files.newInputStream(unreadable)) {
			opens = true;
		} catch (IOException e) {
		}
		// The test is skipped unless the file exists as a regular file that refuses reading.
		assumeFalse(opens || !Files.isRegularFile(unreadable));
		// Through the symlink, the unreadable file shows up as a log under ./logs.
		Files.createSymbolicLink(new File(LOGS, "locked.log").toPath(), unreadable);

		List<Object> messages = new ArrayList<>();
		// This is registered before the click. It records the dialog's message and closes the
		// dialog with OK, so the event thread is not blocked.
		var shown = whenShown(JOptionPane.class, pane -> {
			messages.add(pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
		});
		edt(() -> button("search...", 0).doClick());
		// the IDs of the previous search, whose tabs are gone, are not offered any more
		assertEquals(List.of(), listed());
		// Waits up to 15 seconds for the dialog to be handled before its message is read.
		shown.get(15, TimeUnit.SECONDS);
		assertTrue(messages.get(0).toString().contains("locked.log"), messages.toString());
	}

	@Test
	void blankSearchTextListsNothing() throws Exception {
		edt(() -> {
			field(1).setText("TRX3");
			button("search...", 1).doClick();
			// After the ID search has filled the list, blank search text leaves the list empty.
			field(0).setText("   ");
			button("search...", 0).doClick();
		});
		assertEquals(List.of(), listed());
	}
}
