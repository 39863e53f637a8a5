/*
 * Holds one entry's type, size, time, origin and path in final fields; only pinyin can change
 * after construction.
 */
package ak.im.module;

import java.io.File;

/** A file or folder of an unpacked folder archive that a message carried. */
public class FileItem {
    public final boolean isDirectory;
    public final String fileType;
    public final long size;
    public final long lastModified;
    public final String from;
    public final String path;
    /**
     * Null until setPinyin is called.
     */
    private String pinyin;

    public FileItem(boolean isDirectory, String fileType, long size, long lastModified, String from, String path) {
        this.isDirectory = isDirectory;
        this.fileType = fileType;
        this.size = size;
        this.lastModified = lastModified;
        this.from = from;
        this.path = path;
    }

    public String getName() {
        // Derived on each call from the last part of path, so "/a/b/c.txt" gives "c.txt".
        return new File(path).getName();
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
