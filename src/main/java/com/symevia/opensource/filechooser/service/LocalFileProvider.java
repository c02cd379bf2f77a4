/*
 * Serves the local file system to the chooser. It picks a starting directory, wraps paths as
 * LocalFile, and lists a directory's children. Listing runs through a filter built from the base
 * service's settings: hidden-file display, a cap on count, filter mode and filename regex. The
 * entries that pass are wrapped and sorted with FileComparator. A caller may pass a boolean array
 * whose first slot is reset to false, then set to true if the cap cuts the listing short.
 */
package com.symevia.opensource.filechooser.service;

import android.os.Environment;

import com.symevia.opensource.filechooser.io.IFile;
import com.symevia.opensource.filechooser.io.LocalFile;
import com.symevia.opensource.filechooser.utils.FileComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class LocalFileProvider extends FileProviderService {

	@Override
	public void onCreate() {
		
	}

	
	@Override
	public IFile defaultPath() {
		File ext = Environment.getExternalStorageDirectory();
		
		// Falls back to the filesystem root when no external storage directory is reported.
		return ext == null ? fromPath("/") : new LocalFile(ext); 
	}

	@Override
	public IFile fromPath(String path) {
		return new LocalFile(path);
	}

	@Override
	public IFile[] listFiles(IFile pathname, final boolean [] fHasMoreFiles) throws Exception {
        // Only File-backed IFile objects can be listed. Any other kind returns null rather than
        // throwing.
        if (!(pathname instanceof File)){
            return null;
        }
        
        if (fHasMoreFiles != null && fHasMoreFiles.length > 0){ 
        	fHasMoreFiles[0] = false;
        }
        
        try{
	        File [] files = ((File)pathname).listFiles(new FileFilter(){
	        	
	        	// The counter lives in this filter instance, so the cap applies per listFiles call
	        	// and counts only accepted entries.
	        	int fileCount = 0;
	        	
				@Override
				public boolean accept(File pathname) {
		            if (!isDisplayHiddenFiles() && pathname.getName().startsWith(".")){
		                return false;
		            }
		            
		            // The cap applies in listing order, before sorting. With a cap of 2 and five
		            // visible entries, the first two are kept, the other three are rejected, and
		            // the flag becomes true.
		            if (fileCount >= getMaxFileCount())
		            {
		            	if (fHasMoreFiles != null && fHasMoreFiles.length > 0){ 
		                	fHasMoreFiles[0] = true; 
		                }
		            	
		            	return false;
		            }
	        	    
		            switch(getFilterMode()){
		            case FilesOnly:
		                // The regex must match the whole name and is tested only on regular files.
		                // Directories always pass, even in FilesOnly mode.
		                if (getRegexFilenameFilter() != null && pathname.isFile()
		                		&& !pathname.getName().matches(getRegexFilenameFilter())){
		                    return false;
		                }else{
		                	fileCount ++;
		                    return true;
		                }
		            case DirectoriesOnly:
		            	// The regex is ignored here; only directories are counted and kept.
		            	boolean isDir = pathname.isDirectory();
		                if (isDir){
		                	fileCount ++;
		                }
		                return isDir;
		            default:
		                // Other modes use the same rule as FilesOnly.
		                if (getRegexFilenameFilter() != null && pathname.isFile()
		                		&& !pathname.getName().matches(getRegexFilenameFilter())){
		                    return false;
		                }else{
		                	fileCount ++;
		                    return true;
		                }
		            }
				}
	        });
	        // File.listFiles returns null when the path is not a directory or cannot be read. That
	        // null is passed on unchanged.
	        if (files == null) {
	        	return null;
	        }
	        
	        IFile[] wrappedResult = new IFile[files.length];
	        for (int i = 0; i < files.length; i++){
	        	wrappedResult[i] = new LocalFile(files[i]);
	        }
	        
	        //apply sorting based on the sort type specified
	        Arrays.sort(wrappedResult, new FileComparator(getSortType(), getSortOrder()));
	        
	        return wrappedResult;
        } catch(Exception e){
        	throw e;
        }
	}

	

}
