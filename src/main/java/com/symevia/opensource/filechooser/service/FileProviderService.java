package com.symevia.opensource.filechooser.service;

import com.symevia.opensource.filechooser.io.IFile;

/**
 * Base of the file providers the chooser lists folders through. It holds the listing settings a
 * provider reads (hidden files, maximum file count, filter mode, file-name pattern, sort type and
 * order); the chooser sets them after creating the provider and calling {@link #onCreate()}.
 */
public abstract class FileProviderService {

    /** Which entries a listing keeps. */
    public enum FilterMode {
        /** Files (matching the file-name pattern, if one is set) and the folders to reach them. */
        FilesOnly,
        /** Folders only. */
        DirectoriesOnly,
        /** Files (matching the file-name pattern, if one is set) and folders. */
        FilesAndDirectories
    }

    /** The key a listing is sorted by. */
    public enum SortType {
        SortByName,
        SortBySize,
        SortByDate
    }

    public enum SortOrder {
        Ascending,
        Descending
    }

    /**
     * These four are final and have no setters, so every provider lists with them: hidden files
     * off, at most 1024 entries, sorted by name ascending.
     */
    private final boolean displayHiddenFiles = false;
    private final int maxFileCount = 1024;
    /**
     * FilesOnly with no pattern, which keeps every file, until the chooser sets them.
     */
    private FilterMode filterMode = FilterMode.FilesOnly;
    private String regexFilenameFilter = null;
    private final SortType sortType = SortType.SortByName;
    private final SortOrder sortOrder = SortOrder.Ascending;

    /** Called once by the chooser after it creates the provider. */
    public void onCreate() {
    }

    /** The folder a listing starts from. */
    public abstract IFile defaultPath();

    public abstract IFile fromPath(String path);

    /**
     * Lists the entries of a folder that pass the settings, sorted. If entries were left out because
     * of the maximum file count, {@code fHasMoreFiles[0]} is set to true.
     */
    public abstract IFile[] listFiles(IFile pathname, boolean[] fHasMoreFiles) throws Exception;

    public boolean isDisplayHiddenFiles() {
        return displayHiddenFiles;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    /** A regular expression the whole name of a file must match, or null for every file. */
    public String getRegexFilenameFilter() {
        return regexFilenameFilter;
    }

    public void setRegexFilenameFilter(String regexFilenameFilter) {
        this.regexFilenameFilter = regexFilenameFilter;
    }

    public SortType getSortType() {
        return sortType;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
