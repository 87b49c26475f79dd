/*
 * Packs a list of files into one zip archive, reading each file fully into memory before writing
 * it as an entry named by the file's base name.
 */
package cn.jiguang.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    // Zips the files, each under its own name, into target.
    public static void compress(List<File> files, File target) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
        try {
            for (File file : files) {
                // Only the file name is kept, so two files with the same name from different
                // folders make putNextEntry throw a ZipException.
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    zip.write(IoUtils.readFully(in));
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            // Closing writes the archive's central directory, and the finally also closes the
            // target file when a read fails.
            zip.close();
        }
    }
}
