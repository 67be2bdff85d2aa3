/*
 * Tests BundleUtil message dialogs and wrapped message panels. The dialogs are modal, so a
 * whenShown handler is registered first and answers each one while the call blocks the event
 * thread. The handler records the dialog title and the HTML label text. The clipboard test sends
 * click events and then polls the system clipboard.
 */
package de.bririvan.smartutils.gui;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static de.bririvan.smartutils.gui.SwingTestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.bundle.BundleUtil;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class BundleDialogsTest {

	/** Shows a dialog through the call, reads its title and text label, then closes it. */
	private static String[] shown(Runnable call) throws Exception {
		AtomicReference<String[]> seen = new AtomicReference<>();
		// The handler is registered before the call because the modal dialog blocks the call until
		// it is closed; setting OK_OPTION closes it.
		CompletableFuture<Void> answer = whenShown(JOptionPane.class, pane -> {
			JLabel text = find(pane, JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>"));
			seen.set(new String[] { ((JDialog) pane.getTopLevelAncestor()).getTitle(), text.getText() });
			pane.setValue(JOptionPane.OK_OPTION);
		});
		edt(call::run);
		// Waiting is capped at 15 s, so a dialog that never appears fails the test instead of
		// hanging it.
		answer.get(15, TimeUnit.SECONDS);
		return seen.get();
	}

	@Test
	void dialogsShowTheirTitleAndEscapedText() throws Exception {
		// The exception text contains angle brackets, which have to appear escaped in the HTML.
		String[] error = shown(() -> BundleUtil.showExceptionDialog(null, "Saving failed", new IOException("disk <full>")));
		assertEquals("Error", error[0]);
		// the stack trace makes it wider than 800 px, so it is wrapped; its length is capped
		assertTrue(error[1].startsWith("<html><div width='600px'><font size='+1'><b>Saving failed</b></font></div><br><div width='600px'>"
				+ "java.io.IOException: disk &lt;full&gt;<br>&#009; at ") && error[1].endsWith("<br>...<br></div></html>"), error[1]);

		assertEquals("Warning", shown(() -> BundleUtil.showWarningDialog(null, "Low memory"))[0]);
		String[] success = shown(() -> BundleUtil.showSuccessfullDialog(null, "Saved"));
		assertEquals("Success", success[0]);
		// A short message gets no width limit and no second div.
		assertEquals("<html><div><font size='+1'><b>Saved</b></font></div></html>", success[1]);
	}

	@Test
	void longTextIsWrappedAtTheMaximumWidth() {
		// 200 words, 1000 characters, far wider than the limits.
		String word = "word ".repeat(200);
		// The arguments 400 and 300 lead to a 300px wide text block, and the label's preferred
		// width stays at or below 400.
		JLabel wrapped = find((Container) BundleUtil.getWrappedMessage("Title", word, JOptionPane.PLAIN_MESSAGE, 400, 300, false), JLabel.class, l -> true);
		assertTrue(wrapped.getText().startsWith("<html><div width='300px'><font size='+1'><b>Title</b></font></div><br><div width='300px'>word word"), wrapped.getText());
		assertTrue(wrapped.getPreferredSize().width <= 400);
		JLabel plain = find((Container) BundleUtil.getWrappedMessage("Title", "short", JOptionPane.INFORMATION_MESSAGE, 400, 300, false), JLabel.class, l -> true);
		// Text this short is not wrapped, so no width attribute is set.
		assertFalse(plain.getText().contains("width="));

		// The two-argument form returns short text unchanged, without HTML.
		assertEquals("short", BundleUtil.getWrappedMessage("short", 400));
		// Long text is put into a paragraph 400px wide.
		assertEquals("<html><p width=\"400px\">" + word.replaceAll("^ +", "&nbsp;") + "</p></html>", BundleUtil.getWrappedMessage(word, 400));
	}

	@Test
	void doubleClickCopiesThePlainText() throws Exception {
		// The last argument true enables copying on double click.
		Container panel = (Container) BundleUtil.getWrappedMessage("A <title>", "line one\nline two", JOptionPane.ERROR_MESSAGE, true);
		JLabel text = find(panel, JLabel.class, l -> l.getText().startsWith("<html>"));
		edt(() -> {
			// Two separate click events, each with click count 1, are sent to the label.
			for (int i = 0; i < 2; i++) {
				text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			}
		});
		// The clipboard may be filled later or be busy, so it is polled every 100 ms for up to 5
		// s, and a failed read counts as not copied yet.
		long end = System.currentTimeMillis() + 5000;
		String copied = null;
		while (System.currentTimeMillis() < end && !"A <title>\r\n---\r\nline one\nline two".equals(copied)) {
			Thread.sleep(100);
			try {
				copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			} catch (Exception e) {
				copied = null;
			}
		}
		// The copy is the raw title, a CRLF, "---", another CRLF, and the message with its own \n
		// kept.
		assertEquals("A <title>\r\n---\r\nline one\nline two", copied);
	}
}
