/*
 * Comparator used to sort file listings with FileProviderService's sort type and order. The check
 * that puts folders first returns before the order is applied, so folders stay first even in
 * descending order. Names compare without regard to case.
 */
package com.symevia.opensource.filechooser.utils;

import com.symevia.opensource.filechooser.io.IFile;
import com.symevia.opensource.filechooser.service.FileProviderService.SortOrder;
import com.symevia.opensource.filechooser.service.FileProviderService.SortType;

import java.util.Comparator;

/**
 * Orders entries by the given sort type and order. Folders always come before files; names break
 * ties between equal sizes or dates.
 */
public class FileComparator implements Comparator<IFile> {

    private final SortType sortType;
    private final SortOrder sortOrder;

    public FileComparator(SortType sortType, SortOrder sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(IFile lhs, IFile rhs) {
        // For example a folder against a file gives -1 whatever the sort order.
        if (lhs.isDirectory() != rhs.isDirectory()) {
            return lhs.isDirectory() ? -1 : 1;
        }

        int result = 0;
        // SortByName leaves result at 0, so the name comparison below decides.
        if (sortType == SortType.SortBySize) {
            result = Long.compare(lhs.length(), rhs.length());
        } else if (sortType == SortType.SortByDate) {
            result = Long.compare(lhs.lastModified(), rhs.lastModified());
        }
        if (result == 0) {
            // Ignoring case, "apple" sorts before "Book" in ascending order.
            result = lhs.getName().compareToIgnoreCase(rhs.getName());
        }

        // Descending flips only the size, date or name result, never the folder-first rule.
        return sortOrder == SortOrder.Descending ? -result : result;
    }
}
