package de.bririvan.smartutils.gui;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers around JFileChooser. Every convenience method delegates to one of the two
 * showChooserDialog overloads, and a cancelled dialog returns null.
 */
public class FileChooserDialogBuilder {

	private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + FileChooserDialogBuilder.class.getSimpleName());

	/**
	 * Shows a JFileChooser dialog for selecting a directory. The selected directory path is checked.
	 * It has to represent an existing directory in file system.<br>
	 * The selected directory itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param selectedFile 
	 * @param relativizePath 
	 * @return the selected directory path or null
	 * @throws Throwable 
	 */
	public static String showSelectDirectoryDialog(Component parent, File selectedFile, boolean relativizePath) throws Throwable {
		// dialogType only sets the chooser's look. The overwrite prompt and extension handling
		// depend solely on the isSaveDialog flag, which is false here.
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.Title.Select.text"),
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Select.text"),
			JFileChooser.DIRECTORIES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			null,
			false,
			relativizePath
		);
	}

	/**
	 * Shows a JFileChooser dialog for selecting a directory. The selected directory path is checked.
	 * It has to represent an existing directory in file system.<br>
	 * The selected directory itself is returned. If JFileChooser dialog cancelled, null is returned.
	 * 
	 * @param parent
	 * @param title
	 * @param selectedFile 
	 * @param relativizePath 
	 * @return the selected directory path or null
	 * @throws Throwable 
	 */
	public static String showSelectDirectoryDialog(Component parent, String title, File selectedFile, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Select.text"),
			JFileChooser.DIRECTORIES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			null,
			false,
			relativizePath
		);
	}

	/**
	 * Shows a JFileChooser dialog for selecting a directory. The selected directory path is checked.
	 * It has to represent an existing directory in file system.<br>
	 * The selected directory itself is returned. If JFileChooser dialog cancelled, null is returned.
	 * 
	 * @param parent
	 * @param title
	 * @param approveButton 
	 * @param dialogType 
	 * @param selectedFile 
	 * @param relativizePath 
	 * @return the selected directory path or null
	 * @throws Throwable 
	 */
	public static String showDirectoryChooserDialog(Component parent, String title, String approveButton,
			int dialogType, File selectedFile, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			approveButton,
			JFileChooser.DIRECTORIES_ONLY,
			dialogType,
			selectedFile,
			null,
			false,
			relativizePath
		);
	}

	
	/**
	 * Shows a JFileChooser dialog for selecting a file in order to open/load.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param selectedFile
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showOpenFileDialog(Component parent, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.Title.Open.text"),
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Open.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.OPEN_DIALOG,
			selectedFile,
			fileFilter,
			false,
			relativizePath
		);
	}
	/**
	 * Shows a JFileChooser dialog for selecting a file in order to save.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param selectedFile
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showSaveFileDialog(Component parent, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		// Only the save variants pass isSaveDialog true, which enables the overwrite confirmation
		// and the extension appending for new files.
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.Title.Save.text"),
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Save.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			fileFilter,
			true,
			relativizePath
		);
	}
	/**
	 * Shows a JFileChooser dialog for selecting a file.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param selectedFile 
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showSelectFileDialog(Component parent, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		// Although the chooser is a SAVE_DIALOG, isSaveDialog is false. Typing a name that does
		// not exist therefore throws instead of returning a new path.
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.Title.Select.text"),
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Select.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			fileFilter,
			false,
			relativizePath
		);
	}

	/**
	 * Shows a JFileChooser dialog for selecting a file in order to open/load.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param title
	 * @param selectedFile 
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showOpenFileDialog(Component parent, String title, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Open.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.OPEN_DIALOG,
			selectedFile,
			fileFilter,
			false,
			relativizePath
		);
	}
	/**
	 * Shows a JFileChooser dialog for selecting a file in order to save.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param title
	 * @param selectedFile 
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showSaveFileDialog(Component parent, String title, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Save.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			fileFilter,
			true,
			relativizePath
		);
	}
	/**
	 * Shows a JFileChooser dialog for selecting a file.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param title
	 * @param selectedFile 
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showSelectFileDialog(Component parent, String title, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Select.text"),
			JFileChooser.FILES_ONLY,
			JFileChooser.SAVE_DIALOG,
			selectedFile,
			fileFilter,
			false,
			relativizePath
		);
	}

	/**
	 * Shows a JFileChooser dialog for selecting a file.<br>
	 * The selected filepath itself is returned. If JFileChooser dialog cancelled, null is returned.
	 *
	 * @param parent
	 * @param title
	 * @param approveButton 
	 * @param dialogType 
	 * @param selectedFile 
	 * @param fileFilter
	 * @param relativizePath 
	 * @return the selected filepath or null
	 * @throws Throwable
	 */
	public static String showFileChooserDialog(Component parent, String title, String approveButton,
			int dialogType, File selectedFile, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		// isSaveDialog is always false here, even when dialogType is SAVE_DIALOG. No overwrite
		// prompt or extension appending takes place.
		return FileChooserDialogBuilder.showChooserDialog(
			parent,
			title,
			approveButton,
			JFileChooser.FILES_ONLY,
			dialogType,
			selectedFile,
			fileFilter,
			false,
			relativizePath
		);
	}


	/**
	 * Shows a JFileChooser dialog for selecting a file or a directory. The selected path is checked
	 * against the selection mode.<br>
	 * The selected path itself is returned. If JFileChooser dialog cancelled or an existing file should
	 * not be overwritten, null is returned.
	 * 
	 * @param parent
	 * @param title
	 * @param approveButton 
	 * @param selectionMode 
	 * @param dialogType 
	 * @param selectedFile 
	 * @param fileFilter 
	 * @param isSaveDialog 
	 * @param relativizePath 
	 * 
	 * @return the selected file/directory path or null
	 * @throws Throwable 
	 */
	public static String showChooserDialog(Component parent, String title, String approveButton,
			int selectionMode, int dialogType, File selectedFile, FileFilter fileFilter, 
			boolean isSaveDialog, boolean relativizePath) throws Throwable {
		LOG.debug("showChooserDialog(Component, String, String, int, int, File, FileFilter, boolean)");
		LOG.trace("showChooserDialog(" + (parent == null ? "null" : parent ) + ", " + title + ", " + approveButton + 
				", " + selectionMode + ", " + dialogType + ", " + fileFilter + ", " + selectedFile + ", " + isSaveDialog + 
				", " + relativizePath + ")");
	    // A fresh chooser per call, so no state carries over between dialogs.
	    JFileChooser pathChooser = new JFileChooser();
	    pathChooser.setDialogType(dialogType);
    	pathChooser.setFileSelectionMode(selectionMode);
	    if (fileFilter != null) {
	        pathChooser.setFileFilter(fileFilter);
	    }
    	pathChooser.setDialogTitle(title);
    	pathChooser.setMultiSelectionEnabled(false);
    	// Hidden files are listed too.
    	pathChooser.setFileHidingEnabled(false);
    	// A null or non-existing start falls back to the working directory.
    	if (selectedFile == null || !selectedFile.exists()) {
    		selectedFile = new File(".");
    	}
    	// The canonical form turns "." into an absolute directory. For an existing file the
    	// chooser opens in its parent. A relative file name without a parent keeps the chooser's
    	// default directory. getCanonicalFile may throw an IOException, which propagates to the
    	// caller.
    	if (selectedFile.isDirectory()) {
    		pathChooser.setCurrentDirectory(selectedFile.getCanonicalFile());
    	} else if (selectedFile.getParentFile() != null) {
    		pathChooser.setCurrentDirectory(selectedFile.getParentFile().getCanonicalFile());
    	}
    	// Blocks until the dialog closes. Cancel, closing and errors all fall through to the final
    	// null.
    	int returnVal = pathChooser.showDialog(parent, approveButton);
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
            String path = pathChooser.getSelectedFile().getPath();
            LOG.info("showChooserDialog(...) - path: " + path);
        	if (relativizePath) {
        		// A null result keeps the chooser's path unchanged.
        		String tempPath = FileAndPathHelper.relativize(path);
        		if (tempPath != null) {
        			LOG.info("showChooserDialog(...) - path was relativized to: " + tempPath);
        			path = tempPath;
        		}
        	}
			boolean filesOnly = selectionMode == JFileChooser.FILES_ONLY;
			boolean dirsOnly = selectionMode == JFileChooser.DIRECTORIES_ONLY;
			// All checks below use the possibly relativized path, which resolves against the
			// working directory.
			File file = new File(path);
			// Only existing regular files trigger the prompt, never directories. Answering No or
			// closing the prompt returns null.
			if (isSaveDialog && file.exists() && file.isFile() && !isOverwriteConfirmed(parent)) {
				return null;
			}
			// Check order matters: an existing file is accepted unless the mode is
			// directories-only, and an existing directory is accepted unless the mode is
			// files-only.
			if (!dirsOnly && file.isFile()) {
				return path;
			} else if (!filesOnly && file.isDirectory()) {
				return path;
			} else if (filesOnly && ( file.exists() || !isSaveDialog ) && !file.isFile()) {
				throw new Exception(BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.SelectedFileInvalid.text", path));
			} else if (dirsOnly && !file.isDirectory()) {
				throw new Exception(BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.SelectedDirectoryInvalid.text", path));
			} else {
				// new file in save dialog: append the first extension of the filter if none matches
				if (isSaveDialog && pathChooser.getFileFilter() instanceof FileNameExtensionFilter) {
					// Reached for new files in save dialogs, and for missing paths in
					// FILES_AND_DIRECTORIES mode.
					String[] exts = ((FileNameExtensionFilter) pathChooser.getFileFilter()).getExtensions();
					if (exts != null && exts.length > 0) {
						boolean endsWith = false;
						for (String e : exts) {
							// The extension counts with its dot and in any case, as the filter
							// itself matches it.
							if (path.toLowerCase().endsWith("." + e.toLowerCase())) {
								endsWith = true;
								break;
							}
						}
						if (!endsWith) {
							// Example: path "report" with extensions {"xml", "txt"} becomes
							// "report.xml". The first extension wins.
							path += "." + exts[0];
							// The name with its added extension can be an existing file too.
							if (new File(path).isFile() && !isOverwriteConfirmed(parent)) {
								return null;
							}
						}
					}
				}
		        return path;
		    }
        }
        return null;
	}

	/**
	 * Asks whether an existing file may be overwritten. Answering No or closing the prompt gives
	 * false.
	 */
	private static boolean isOverwriteConfirmed(Component parent) {
		return JOptionPane.showOptionDialog(
    		parent, 
    		BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.FileAlreadyExists.Message.text"),
    		BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.FileAlreadyExists.Title.text"),
    		JOptionPane.YES_NO_OPTION,
    		JOptionPane.WARNING_MESSAGE,
    		null, null, null) == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows a JFileChooser dialog for selecting multiple files or directories.<br>
	 * The selected paths are returned. If JFileChooser dialog cancelled, null is returned.
	 * 
	 * @param parent
	 * @param directory
	 * @param relativizePaths 
	 * 
	 * @return the selected file/directory paths or null
	 * @throws Throwable 
	 */
	public static List<String> showSelectFilesAndDirsDialog(Component parent, File directory, boolean relativizePaths) throws Throwable {
		// Seven arguments select the List-returning overload, not the single-path one. No file
		// filter is set.
		return showChooserDialog(
			parent,
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.Title.Select.text"),
			BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.ApproveButton.Select.text"),
			JFileChooser.FILES_AND_DIRECTORIES,
			directory,
			null,
			relativizePaths
		);
	}

	/**
	 * Shows a JFileChooser dialog for selecting files or directories. The selected paths are checked
	 * against the selection mode.<br>
	 * The selected paths are returned. If JFileChooser dialog cancelled, null is returned.
	 * 
	 * @param parent
	 * @param title
	 * @param approveButton 
	 * @param selectionMode 
	 * @param directory 
	 * @param fileFilter 
	 * @param relativizePath 
	 * 
	 * @return the selected file/directory paths or null
	 * @throws Throwable 
	 */
	public static List<String> showChooserDialog(Component parent, String title, String approveButton,
			int selectionMode, File directory, FileFilter fileFilter, boolean relativizePath) throws Throwable {
		LOG.debug("showChooserDialog(Component, String, String, int, int, File, FileFilter, boolean)");
		LOG.trace("showChooserDialog(" + (parent == null ? "null" : parent ) + ", " + title + ", " + approveButton + 
				", " + selectionMode + ", " + fileFilter + ", " + directory + ", " + relativizePath + ")");
	    JFileChooser pathChooser = new JFileChooser();
	    // CUSTOM_DIALOG with no save handling: no overwrite prompt and no extension appending in
	    // multi-select.
	    pathChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    	pathChooser.setFileSelectionMode(selectionMode);
	    if (fileFilter != null) {
	        pathChooser.setFileFilter(fileFilter);
	    }
    	pathChooser.setDialogTitle(title);
    	pathChooser.setMultiSelectionEnabled(true);
    	pathChooser.setFileHidingEnabled(false);
    	if (directory == null || !directory.exists()) {
    		directory = new File(".");
    	}
    	if (directory.isDirectory()) {
    		pathChooser.setCurrentDirectory(directory.getCanonicalFile());
    	} else if (directory.getParentFile() != null) {
    		pathChooser.setCurrentDirectory(directory.getParentFile().getCanonicalFile());
    	}
    	int returnVal = pathChooser.showDialog(parent, approveButton);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Multi-selection is enabled, so getSelectedFiles holds every chosen entry.
			File[] files = pathChooser.getSelectedFiles();
			List<String> paths = new ArrayList<String>();
		    for (File f : files) {
	            String path = f.getPath();
	            LOG.info("showChooserDialog(...) - path: " + path);
	        	if (relativizePath) {
	        		String tempPath = FileAndPathHelper.relativize(path);
	        		if (tempPath != null) {
	        			LOG.info("showChooserDialog(...) - path was relativized to: " + tempPath);
	        			path = tempPath;
	        		}
	        	}
    			// One invalid entry throws and discards all paths collected so far.
    			boolean filesOnly = selectionMode == JFileChooser.FILES_ONLY;
    			boolean dirsOnly = selectionMode == JFileChooser.DIRECTORIES_ONLY;
    			File file = new File(path);
    			if (!dirsOnly && file.isFile()) {
        			paths.add(path);
    			} else if (!filesOnly && file.isDirectory()) {
        			paths.add(path);
    			} else if (filesOnly && !file.isFile()) {
    				throw new Exception(BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.SelectedFileInvalid.text", path));
    			} else if (dirsOnly && !file.isDirectory()) {
    				throw new Exception(BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.SelectedDirectoryInvalid.text", path));
    			} else {
        			paths.add(path);
    			}
			}
	        // Paths are in the order the chooser reports them.
	        return paths;
		}
        return null;
	}


}
