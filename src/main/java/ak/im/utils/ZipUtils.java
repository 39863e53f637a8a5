/*
 * Extracts every entry of a zip archive below a target folder, making folders as needed and
 * replacing files already there.
 */
package ak.im.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Zip archives. */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Unpacks the archive at zipPath into the folder targetPath (made when missing). */
    public static void unZipFile(String zipPath, String targetPath) throws IOException {
        File target = new File(targetPath);
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File out = new File(target, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../a.txt" lands
                // outside the folder and stops the whole extraction with an IOException; files
                // written before it stay.
                if (!out.getCanonicalPath().startsWith(target.getCanonicalPath())) throw new IOException("entry outside the folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here for file entries whose folder entry comes later or
                // not at all.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
