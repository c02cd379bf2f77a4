/*
 * Adapts java.io.File to IFile. Every IFile method except parentFile is already satisfied by the
 * inherited File method of the same signature.
 */
package com.symevia.opensource.filechooser.io;

import java.io.File;

public class LocalFile extends File implements IFile {

    private static final long serialVersionUID = 2068049445895497580L;

    public LocalFile(String path)
    {
        super(path);
    }
    public LocalFile(File f)
    {
        // Passing the absolute path means a relative File becomes an absolute LocalFile.
        this(f.getAbsolutePath());
    }
    public IFile parentFile()
    {
        // Returns null at a root; for example, "/" has no parent.
        return getParent() == null ? null : new LocalFile(getParent());
    }

    public boolean equals(Object obj)
    {
        if (this == obj){
            return true;
        }
        // File.equals compares pathnames, so this also equals a plain File with the same path.
        return super.equals(obj);
    }
}
