/*
 * Tests a Swing panel that edits a log clean-up helper, checking that edits flow both ways between
 * the fields and the helper, that the settings survive a save to Properties and a load back, and
 * that the "..." buttons pick folders through a directory chooser. Every Swing access goes through
 * edt or edtGet, so components are built and touched on the event dispatch thread. Fields are
 * found by their default texts "logs" and "logs_backups", so each lookup has to happen before
 * those texts change.
 */
package de.bririvan.smartutils.logging;

import static de.bririvan.smartutils.gui.SwingTestUtil.edt;
import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static de.bririvan.smartutils.gui.SwingTestUtil.find;
import static de.bririvan.smartutils.gui.SwingTestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class LoggingCleanUpPanelTest {

	/**
	 * Matches on the field's current content, so it only works while the field still shows that
	 * text.
	 */
	private static JTextField field(LoggingCleanUpPanel panel, String text) {
		return find(panel, JTextField.class, f -> text.equals(f.getText()));
	}

	@Test
	void panelAndHelperEditEachOtherAndRoundTripAsProperties() throws Exception {
		LoggingCleanUpPanel panel = edtGet(LoggingCleanUpPanel::new);
		LoggingCleanUpHelper cfg = panel.getCfg();
		JTextField logDir = field(panel, "logs");
		JTextField backupDir = field(panel, "logs_backups");
		assertFalse(panel.isChanged());
		edt(() -> {
			logDir.setText("my/logs");
			// The spinner is found by showing 10. The next block expects getDaysInRootDir to
			// return 12, so the spinner feeds the helper directly.
			find(panel, JSpinner.class, s -> Integer.valueOf(10).equals(s.getValue())).setValue(12);
			// This changes the helper, not a field. The next block expects the backup field to
			// show the value, so the panel also follows changes made to its helper.
			cfg.setBackupLogDirString("old/logs");
		});
		// A separate EDT block, so the checks run only after the edits above have finished.
		edt(() -> {
			assertEquals("my/logs", cfg.getLogDirString());
			assertEquals(12, cfg.getDaysInRootDir());
			assertEquals("old/logs", backupDir.getText());
			assertTrue(panel.isChanged());
		});

		// saveInProperties writes the keys cleuptask.logDir and cleanuptask.maxDays, with the days
		// stored as text, for example "12".
		Properties p = new Properties();
		panel.saveInProperties(p);
		assertEquals("my/logs", p.getProperty("cleanuptask.logDir"));
		assertEquals("12", p.getProperty("cleanuptask.maxDays"));
		// The Properties constructor and loadFromProperties on an existing panel must both restore
		// the saved values.
		LoggingCleanUpPanel loaded = edtGet(() -> new LoggingCleanUpPanel(p));
		// the loaded values show in the fields
		assertTrue(field(loaded, "my/logs") != null && field(loaded, "old/logs") != null);
		assertEquals(12, loaded.getCfg().getDaysInRootDir());
		LoggingCleanUpPanel other = edtGet(LoggingCleanUpPanel::new);
		other.loadFromProperties(p);
		assertEquals("my/logs", other.getCfg().getLogDirString());

		// a helper set later is shown and edited in place of the first
		LoggingCleanUpHelper next = new LoggingCleanUpHelper();
		edt(() -> {
			// After setCfg, the same field objects show the new helper's defaults and write into
			// it. The old helper keeps "my/logs".
			panel.setCfg(next);
			assertEquals("logs_backups", backupDir.getText());
			logDir.setText("next/logs");
		});
		assertEquals("next/logs", next.getLogDirString());
		assertEquals("my/logs", cfg.getLogDirString());
	}

	@Test
	void dotsButtonsChooseFoldersThatLandRelativized() throws Exception {
		// Relative names, so the folders are created in the working directory; they are removed in
		// the finally block.
		List<File> folders = List.of(new File("chosen-a"), new File("chosen-b"));
		try {
			LoggingCleanUpPanel panel = edtGet(LoggingCleanUpPanel::new);
			JTextField logDir = field(panel, "logs");
			JTextField backupDir = field(panel, "logs_backups");
			List<JButton> buttons = new ArrayList<>();
			// The predicate adds each "..." button and returns the negation of add's true, so it
			// never matches. The search therefore goes on and the list collects every such button
			// in search order.
			find(panel, JButton.class, b -> "...".equals(b.getText()) && !buttons.add(b));
			assertEquals(2, buttons.size());
			for (int i = 0; i < 2; i++) {
				File folder = folders.get(i);
				folder.mkdir();
				// The handler is registered before the click so it is ready when the chooser
				// appears. It checks directory-only mode, selects the absolute folder and approves
				// it.
				var chosen = whenShown(JFileChooser.class, chooser -> {
					assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
					chooser.setSelectedFile(folder.getAbsoluteFile());
					chooser.approveSelection();
				});
				JButton button = buttons.get(i);
				edt(button::doClick);
				// Waits up to 15 seconds for the chooser handler to have run.
				chosen.get(15, TimeUnit.SECONDS);
			}
			// Compared as sets, so it does not matter which button fills which field. The absolute
			// choice comes back relative to the working directory, for example "chosen-a".
			edt(() -> assertEquals(Set.of("chosen-a", "chosen-b"), Set.of(logDir.getText(), backupDir.getText())));
			assertEquals(Set.of("chosen-a", "chosen-b"), Set.of(panel.getCfg().getLogDirString(), panel.getCfg().getBackupLogDirString()));
		} finally {
			folders.forEach(File::delete);
		}
	}
}
