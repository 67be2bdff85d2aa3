/*
 * Tests FileChooserDialogBuilder on real Swing dialogs. A test first registers whenShown handlers
 * for the chooser and for any question dialog it expects. It then calls the builder through
 * edtGet, which blocks until the modal dialog returns a path, a list of paths or null. Each test
 * starts with a file a.txt and a folder sub in a fresh temporary folder.
 */
package de.bririvan.smartutils.gui;

import static de.bririvan.smartutils.gui.SwingTestUtil.edtGet;
import static de.bririvan.smartutils.gui.SwingTestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each dialog opens on the event thread and is answered from another thread as a user would:
 * choosing and approving, or cancelling.
 */
class FileChooserDialogBuilderTest {

	/**
	 * JUnit supplies a new temporary folder for every test, so files from one test never reach
	 * another.
	 */
	@TempDir
	Path dir;
	private File existing;
	private File sub;

	@BeforeEach
	void files() throws Exception {
		existing = Files.writeString(dir.resolve("a.txt"), "x").toFile();
		sub = Files.createDirectory(dir.resolve("sub")).toFile();
	}

	/**
	 * With multi-selection every file is selected; otherwise only the first one, and the choice is
	 * then approved.
	 */
	private static CompletableFuture<Void> choose(File... files) {
		return whenShown(JFileChooser.class, chooser -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		});
	}

	private static CompletableFuture<Void> answer(int option) {
		// Setting the pane's value closes the question dialog with that answer.
		return whenShown(JOptionPane.class, pane -> pane.setValue(option));
	}

	@Test
	void openReturnsTheChosenFileAndCancelNull() throws Throwable {
		choose(existing);
		// The last argument false returns the path as chosen, not relative to the working folder.
		assertEquals(existing.getPath(), edtGet(() -> FileChooserDialogBuilder.showOpenFileDialog(null, dir.toFile(), null, false)));

		// Cancelling the chooser makes the builder return null.
		whenShown(JFileChooser.class, JFileChooser::cancelSelection);
		assertNull(edtGet(() -> FileChooserDialogBuilder.showOpenFileDialog(null, "Pick", existing, null, false)));
	}

	@Test
	void saveAsksBeforeOverwritingAndAddsTheExtension() throws Throwable {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("XML", "xml", "txt");
		choose(existing);
		// The chosen file exists, so an overwrite question follows, and No makes the result null.
		CompletableFuture<Void> no = answer(JOptionPane.NO_OPTION);
		assertNull(edtGet(() -> FileChooserDialogBuilder.showSaveFileDialog(null, dir.toFile(), filter, false)));
		// The wait proves the question really was shown and answered.
		no.get(15, TimeUnit.SECONDS);

		choose(existing);
		answer(JOptionPane.YES_OPTION);
		// Yes returns the existing path unchanged.
		assertEquals(existing.getPath(), edtGet(() -> FileChooserDialogBuilder.showSaveFileDialog(null, existing, filter, false)));

		choose(dir.resolve("report").toFile());
		// "report" has no extension, so the filter's first extension is added, giving report.xml.
		assertEquals(dir.resolve("report.xml").toString(), edtGet(() -> FileChooserDialogBuilder.showSaveFileDialog(null, "Save as", dir.toFile(), filter, false)));

		// the name with its added extension is an existing file: the same question, No gives null
		Files.writeString(dir.resolve("report.xml"), "x");
		choose(dir.resolve("report").toFile());
		CompletableFuture<Void> noAgain = answer(JOptionPane.NO_OPTION);
		assertNull(edtGet(() -> FileChooserDialogBuilder.showSaveFileDialog(null, dir.toFile(), filter, false)));
		noAgain.get(15, TimeUnit.SECONDS);
	}

	@Test
	void selectDirectoryAndSeveralEntries() throws Throwable {
		choose(sub);
		assertEquals(sub.getPath(), edtGet(() -> FileChooserDialogBuilder.showSelectDirectoryDialog(null, dir.toFile(), false)));

		choose(existing, sub);
		// The order of the selected entries is not checked, so both sides are compared as sets.
		assertEquals(Set.of(existing.getPath(), sub.getPath()), Set.copyOf(edtGet(() -> FileChooserDialogBuilder.showSelectFilesAndDirsDialog(null, dir.toFile(), false))));
	}

	@Test
	void pathsBelowTheWorkingFolderAreRelativized() throws Throwable {
		// A folder inside the working directory, so absolute selections below it can be made
		// relative.
		File local = new File("chooser");
		try {
			File file = Files.writeString(Files.createDirectories(local.toPath()).resolve("f.txt"), "x").toFile();
			File folder = new File(local, "g").getAbsoluteFile();
			folder.mkdir();
			choose(file.getAbsoluteFile());
			// With true as the last argument the absolute choice comes back as chooser/f.txt.
			assertEquals(Path.of("chooser", "f.txt").toString(), edtGet(() -> FileChooserDialogBuilder.showSelectFileDialog(null, local, null, true)));

			choose(file.getAbsoluteFile(), folder);
			assertEquals(Set.of(Path.of("chooser", "f.txt").toString(), Path.of("chooser", "g").toString()),
					Set.copyOf(edtGet(() -> FileChooserDialogBuilder.showSelectFilesAndDirsDialog(null, local, true))));
		} finally {
			// The folder lies in the working directory, not in the temporary folder, so it is
			// removed here.
			FileAndPathHelper.deleteFolder(local);
			local.delete();
		}
	}

	@Test
	void invalidChoicesThrowTheBundleMessage() {
		File missing = dir.resolve("missing.txt").toFile();
		choose(missing);
		Exception e = assertThrows(Exception.class, () -> edtGet(() -> FileChooserDialogBuilder.showOpenFileDialog(null, dir.toFile(), null, false)));
		// edtGet wraps the failure, so the message from the bundle is read from the cause.
		assertEquals("The selected file '" + missing + "' is not valid.", e.getCause().getMessage());

		choose(existing);
		e = assertThrows(Exception.class, () -> edtGet(() -> FileChooserDialogBuilder.showSelectDirectoryDialog(null, "Folder", dir.toFile(), false)));
		// A plain file chosen in the directory dialog is rejected as not valid.
		assertEquals("The selected directory '" + existing + "' is not valid.", e.getCause().getMessage());
	}
}
