package de.bririvan.smartutils.io.file;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.strings.AsciiUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class for files and paths. Includes methods:
 * <ul>
 * <li>{@link #escapeFileName(String) escapeFileName(String):}
 *    escapes / replaces all invalid characters of a filename</li>
 * <li>{@link #deleteFolder(File)}:
 *    deletes the content of a folder</li>
 * <li>{@link #relativize(..)}:
 *    similar to {@link Path#relativize(Path)} additionally includes
 *    handling for incompatible paths (invalid if on different mountpoints).</li>
 * <li>{@link #isDirEmpty(Path)} and {@link #isDirEmpty(File)}:
 *    if a directory contains any files; if it does not exist or is null, the result is false</li>
 * </ul>
 *
 */
public class FileAndPathHelper {
    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + AsciiUtil.class.getSimpleName() );


    /**
     * Check if {@link File dir} exists and is empty.
     *
     * @see {@link #isDirEmpty(Path)}
     * @param dir directory to check
     * @return true, if no file exists below {@link File dir}; false, if either file exists or dir does not exist
     */
    public static boolean isDirEmpty(File dir) throws IOException {
        return isDirEmpty(dir.toPath());
    }

    /**
     *  Check if {@link Path dir} exists and is empty.
     *
     * @param dir directory to check
     * @return true, if no file exists below {@link Path dir}; false, if either file exists or dir does not exist
     */
    public static boolean isDirEmpty(Path dir) throws IOException {
        // A null or missing path gives false, so false does not always mean the directory has
        // entries.
        if(dir == null || dir.toFile() == null || !dir.toFile().exists()) {
            return false;
        }

        // An existing plain file makes newDirectoryStream throw NotDirectoryException.
        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(dir)) {
            // Only the first entry is fetched; hidden entries count as content.
            return !dirStream.iterator().hasNext();
        }
    }

    /**
     * Create a relative path {@code "./"+target}, including a handling for invalid paths (e.g. if target is not preprended by the
     *  current directory.
     *
     * @param target target path
     * @return relative path to {@code target}
     */
    public static String relativize(String target) {
        return relativize(".", target, false);
    }

    /**
     * Create a relative path {@code "./"+target}, including a handling for invalid paths (e.g. if target is not prepended by the
     *  current directory.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param target target path
     * @param optimizedLength if the path should be optimized in length
     * @return relative path to {@code target}
     */
    public static String relativize(String target, boolean optimizedLength) {
        return relativize(".", target, optimizedLength);
    }

    /**
     *  Create a relative path {@code source.relativize(target)}, including a handling for invalid paths.
     *
     * @param source source path
     * @param target target path
     * @return the relative path to {@code target}
     */
    public static String relativize(String source, String target) {
        return relativize(source, target, false);
    }

    /**
     *  Create a relative path {@code source.relativize(target)}, including a handling for invalid paths.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param source source path
     * @param target target path
     * @param optimizedLength if the path should be optimized in length
     * @return the relative path to {@code target}
     */
    public static String relativize(String source, String target, boolean optimizedLength) {
        // Paths.get runs outside the catch in the Path overload, so an unparsable string throws
        // InvalidPathException to the caller.
        Path relativePath = relativize(Paths.get(source), Paths.get(target), optimizedLength);
        return relativePath == null ? null : relativePath.toString();
    }

    /**
     * Create a relative file {@code "./"+target}, including a handling for invalid paths (e.g. if target is not prepended by the
     *  current directory.
     *
     * @param target target file
     * @return the relative file to {@code target}
     */
    public static File relativize(File target) {
        return relativize(new File("."), target, false);
    }

    /**
     * Create a relative file {@code "./"+target}, including a handling for invalid paths (e.g. if target is not preprended by the
     *  current directory.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param target target file
     * @param optimizedLength if the path should be optimized in length
     * @return relative file to {@code target}
     */
    public static File relativize(File target, boolean optimizedLength) {
        return relativize(new File("."), target, optimizedLength);
    }

    /**
     * Create a relative file {@code source.relativize(target)}, including a handling for invalid paths (e.g. if target is not prepended by the
     *  {@code source}.
     *
     * @param source source file
     * @param target target file
     * @return the relative file to {@code target}
     */
    public static File relativize(File source, File target) {
        return relativize(source, target, false);
    }

    /**
     * Create a relative file {@code source.relativize(target)}, including a handling for invalid paths (e.g. if target is not prepended by the
     * {@code source}.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param source source file
     * @param target target file
     * @param optimizedLength if the path should be optimized in length
     * @return the relative file to {@code target}
     */
    public static File relativize(File source, File target, boolean optimizedLength) {
        Path relativePath = relativize(source.toPath(), target.toPath(), optimizedLength);
        return relativePath == null ? null : relativePath.toFile();
    }

    /**
     * Create a relative path {@code "./"+target}, including a handling for invalid paths (e.g. if target is not prepended by the
     *  current directory.
     *
     * @param target target path
     * @return the relative path to {@code target}
     */
    public static Path relativize(Path target) {
        // An empty path resolves to the working directory once made absolute, as "." does in the
        // String and File overloads.
        return relativize(Paths.get(""), target, false);
    }

    /**
     * Create a relative path {@code "./"+target}, including a handling for invalid paths (e.g. if target is not prepended by the
     *  current directory.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param target target path
     * @param optimizedLength if the path should be optimized in length
     * @return the relative path to {@code target}
     */
    public static Path relativize(Path target, boolean optimizedLength) {
        return relativize(Paths.get(""), target, optimizedLength);
    }

    /**
     * Create a relative path {@code source.relativize(target)}, including a handling for invalid paths.
     *
     * @param source source path
     * @param target target path
     * @return the relative path to {@code target}
     */
    public static Path relativize(Path source, Path target) {
        return relativize(source, target, false);
    }

    /**
     * Create a relative path {@code source.relativize(target)}, including a handling for invalid paths.
     * If {@code optimizedLength} is true, it is checked, if the path length is shorter, if only the target is rendered.
     * If this is the case, only the {@code target} will be returned.
     *
     * @param source source path
     * @param target target path
     * @param optimizedLength if the path should be optimized in length
     * @return the relative path to {@code target}
     */
    public static Path relativize(Path source, Path target, boolean optimizedLength) {
        Path relativePath;

        try {
            // Path.relativize needs both paths of the same kind and does not resolve "..", so both
            // are made absolute and normalized first. Example: source "/a/b" and target "/a/c/d"
            // give "../c/d".
            source = source.toAbsolutePath().normalize();
            target = target.toAbsolutePath().normalize();
            relativePath = source.relativize(target);
            // The length check uses the absolute target. Example: source "/x/y/z" and target "/a"
            // give "../../../a" (10 chars) against "/a" (2 chars), so "/a" is returned.
            if(optimizedLength && target.toString().length() < relativePath.toString().length()) {
                // if the target is shorter than the relative path, return only the target
                return target;
            }
            // Equal paths relativize to an empty path, which becomes "." here.
            return relativePath.toString().isEmpty() ? relativePath.resolve(".") : relativePath;
        }
        catch (Exception e) {
            // if no relative path can be built between source and target,
            // the target path is returned as it is
            LOG.trace("relativize(...) - " + e.getMessage());
            // Reached for example when the roots differ, such as two drive letters on Windows; if
            // the failure came from relativize, the target returned is already absolute and
            // normalized.
            return target;
        }
    }


    /**
     * both "<" and ">" replaced by "_",
     * "\" is replace by "/",
     * ":" will be replaced by "_"
     * files starting with a "." will lose their starting ".",
     * files ending with a "." will lose their ending "."
     *
     * @param name name to escape
     * @return escaped name
     */
    public static String escapeFileName(String name) {
        // Order matters: "/" becomes "_" before a backslash becomes "/", so a backslash survives
        // as "/". Example: "a\\b/c:d" gives "a/b_c_d".
        String normalized = name.replace("/", "_")
                .replace("<", "_")
                .replace(">", "_")
                .replace(":", "_")
                .replace("\\", "/")
                .replace("|", "_")
                .replace("?", "_")
                .replace("*", "_");
        // Trimming comes first so the dot checks see the real first and last characters. Only one
        // dot is removed at each end, so "..x." gives ".x". A null name throws
        // NullPointerException.
        normalized = normalized.trim();
        if (normalized.startsWith(".")) {
            // avoid hidden files
            normalized = normalized.substring(1);
        }
        if (normalized.endsWith(".")) {
            normalized = normalized.substring(0, normalized.length()-1);
        }
        return normalized;
    }

    /**
     * Delete all files and subdirectories within the dir; if a plain file is given, the file itself is deleted.
     *
     * @param folder folder to delete
     */
    public static void deleteFolder(File folder) {
        // The folder itself is kept; only a path that is not a directory gets deleted itself.
        if (folder.isDirectory()) {
            for (File file: folder.listFiles()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries; failed deletes are not reported.
                if (file.isDirectory())
                    deleteFolder(file);
                file.delete();
            }
        }
        else {
            // For a missing path delete just returns false, so nothing happens.
            folder.delete();
        }
    }
}
