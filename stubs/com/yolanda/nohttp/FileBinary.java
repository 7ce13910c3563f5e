// Stand-in for the NoHttp library's file upload part: written from this app's callers.
package com.yolanda.nohttp;

import java.io.File;

public class FileBinary {
    private final File file;
    private final String fileName;

    public FileBinary(File file) {
        this(file, file.getName());
    }

    public FileBinary(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }
}
