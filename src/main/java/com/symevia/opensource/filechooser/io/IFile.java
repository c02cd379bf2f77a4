package com.symevia.opensource.filechooser.io;

/**
 * The file chooser works on entries through this type rather than java.io.File.
 * LocalFileProvider.listFiles returns null for any implementation that is not also a java.io.File,
 * so other implementations cannot be listed there.
 */
public interface IFile {
    /**
     * Gets the name of the file or directory represented.
     *
     * @return the name of the file or directory.
     */
    String getName();

    /**
     * Performs the function equivalent to the one in java.io.File of the same name
     *
     * @throws SecurityException  when read access to the file is denied
     */
    boolean isFile() throws SecurityException;

    /**
     * Performs the function equivalent to the one in java.io.File of the same name
     *
     * @throws SecurityException  when read access to the file is denied
     */
    boolean isDirectory() throws SecurityException;

    /**
     * Performs the function equivalent to the one in java.io.File of the same name
     *
     * @throws SecurityException  when read access to the file is denied
     */
    String getAbsolutePath() throws SecurityException;

    /**
     * Performs the function equivalent to the one in java.io.File of the same name
     *
     */
    long length() throws SecurityException;

    /**
     * Performs the function equivalent to the one in java.io.File of the same name
     *
     */
    long lastModified() throws SecurityException;

    /**
     * Returns the parent of this file, or null if it has none.
     *
     */
    IFile parentFile();
}
