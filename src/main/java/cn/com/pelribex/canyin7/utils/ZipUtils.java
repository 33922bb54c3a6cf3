/*
 * Extracts a zip file into a directory, and writes a flat zip from a list of files. Both use one
 * buffered copy loop. Entries that would land outside the target directory stop extraction with a
 * ZipException, and the zip and every stream are closed in finally blocks.
 */
package cn.com.pelribex.canyin7.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩/解压缩
 */
public class ZipUtils {

    /** 把zip文件解压到目录destDir（覆盖同名文件） */
    public static void unzip(File zipFile, String destDir) throws ZipException, IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling such as "out2" from passing a prefix check
        // against "out".
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // 不允许解压到目标目录之外
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new ZipException("bad entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created even when the archive has no entry for them.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    // Streams are closed even if the copy fails.
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /** 把文件（不含目录和zipFile本身）压缩为zipFile，条目名为文件名 */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                // Directories are skipped, and so is zipFile itself, so the archive never contains
                // itself.
                if (!file.isFile() || file.equals(zipFile)) {
                    continue;
                }
                // Only the file name is kept, so two files with the same name from different
                // folders give a duplicate entry, which ZipOutputStream rejects.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zos);
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Stops when read returns -1 at end of stream.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
