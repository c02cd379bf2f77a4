/*
 * Holds the app's storage paths on external storage and static helpers that create them or delete
 * their contents.
 */
package com.example.efernandez.seameo;

import android.os.Environment;

import java.io.File;

public class FileManager {
    public static final String READER_DIRECTORY         = Environment.getExternalStorageDirectory() + "/.SEAMEO";
    public static final String BOOK_READER_DIRECTORY    = READER_DIRECTORY + "/books";

    /**
     * Returns true only when the directory was newly made; an existing path or a failed mkdir both
     * give false, and mkdir creates no missing parents.
     */
    public static boolean createDirectory(String aDirectoryPath){

        File file = new File(aDirectoryPath);

        if(!file.exists())  return file.mkdir();
        else    return false;
    }

    public static void createDirectories(){

        // The parent must be created first because createDirectory does not make intermediate
        // directories.
        createDirectory(READER_DIRECTORY);
        createDirectory(BOOK_READER_DIRECTORY);

    }

    /**
     * Deletes only direct children; a subdirectory that still has contents survives, since
     * File.delete fails on it.
     */
    public static void deleteDirectory(String aDirectoryPath){
        File dir = new File(aDirectoryPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Depth-first, so each directory is emptied before its own delete.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            File[] directories = fileOrDirectory.listFiles();
            for (File child : directories) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    public static void deleteDirectories(){
        // Removes the books directory itself as well as everything under it.
        deleteRecursive(new File(BOOK_READER_DIRECTORY + "/"));

    }

}
