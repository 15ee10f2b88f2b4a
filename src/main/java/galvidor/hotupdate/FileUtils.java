/*
 * Filesystem helpers: recursive delete, zip extraction and recursive copy. Extraction and copy
 * share copyStream, which writes one file from a stream that is already open.
 */
package galvidor.hotupdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error, and the children are then skipped, so only
            // the delete below is tried.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // Children are removed first because File.delete removes a directory only when it is
        // empty.
        fileOrDirectory.delete();
    }

    /**
     * Extracts every entry of the zip under outDir, which is created if missing.
     */
    public static void unZip(String zipPath, String outDir) throws IOException {
        File out = new File(outDir);
        // mkdirs returns false when the folder already exists, which is expected here, so its
        // result is not used.
        out.mkdirs();
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            ZipEntry entry;
            // getNextEntry moves the stream to the start of the next entry's data, so copyStream
            // reads exactly that entry's bytes until -1.
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // A zip can list a file before its folder or leave the folder out, so the
                    // parent path is created first.
                    target.getParentFile().mkdirs();
                    // copyStream leaves the zip stream open because later entries are still to be
                    // read from it.
                    copyStream(zip, target);
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Copies a file onto a file, or a folder tree into a folder (merging with what is there).
     */
    public static void copyFolder(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // dst may already exist; files with the same name are overwritten and the rest are
            // kept, so copying a holding x into b holding x and y leaves b with the new x and the
            // old y.
            dst.mkdirs();
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyFolder(new File(src, child), new File(dst, child));
                }
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                copyStream(in, dst);
            } finally {
                in.close();
            }
        }
    }

    private static void copyStream(InputStream in, File dst) throws IOException {
        // FileOutputStream truncates an existing file, so the target ends up holding exactly the
        // bytes that were copied.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
