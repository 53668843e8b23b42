// Stand-in for the maker's file helper (com.prilaren.utils): plain java.io and java.util.zip.
package com.prilaren.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static String readString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static String readText(String path) throws IOException {
        return readString(new FileInputStream(path));
    }

    /**
     * Writes the text to the file, making its folder first. Returns false on failure.
     */
    public static boolean writeString(String content, String path) {
        try (OutputStream out = openOutputStream(new File(path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        ensureFile(file);
        return new FileOutputStream(file);
    }

    /**
     * Makes the file's folder and an empty file when they are missing.
     */
    public static File ensureFile(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * Zips the files inside a folder, sub-folders included, into zipPath, each named by its path
     * inside the folder: unzip(zipPath, dir) gives the folder's contents back.
     */
    public static void zipDir(String dirPath, String zipPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            throw new IOException("no folder " + dirPath);
        }
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(openOutputStream(new File(zipPath)))) {
            zipFiles(dir, "", out);
        }
    }

    private static void zipFiles(File dir, String prefix, java.util.zip.ZipOutputStream out) throws IOException {
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                zipFiles(child, prefix + child.getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                Files.copy(child.toPath(), out);
                out.closeEntry();
            }
        }
    }

    /**
     * Copies a file, making the target's folder. Returns false on failure.
     */
    public static boolean copyFile(String src, String dst) {
        try {
            File target = new File(dst);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyDirectory(String src, String dst) {
        File from = new File(src);
        File[] children = from.listFiles();
        if (children == null) {
            return copyFile(src, dst);
        }
        new File(dst).mkdirs();
        boolean ok = true;
        for (File child : children) {
            ok &= copyDirectory(child.getPath(), new File(dst, child.getName()).getPath());
        }
        return ok;
    }

    /**
     * Unpacks a zip into the folder. Returns false on failure, also for a file that holds no
     * entry (a body that is not a zip).
     */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            boolean read = false;
            while ((entry = in.getNextEntry()) != null) {
                read = true;
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    try (OutputStream os = openOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
            }
            return read;
        } catch (IOException e) {
            return false;
        }
    }
}
