/*
 * Wraps java.io file work so that each operation reports failure as null, false or a log line
 * instead of an exception. Text is UTF-8 in both directions. read(path) opens the file and hands
 * the stream to read(InputStream), which closes it.
 */
package com.selmero.reader.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers: read a text file or stream (UTF-8), write one, folders, safe delete. */
public class FileUtil {
    /** The text of a file, or null when it cannot be read. */
    public static String read(String path) {
        // A missing file surfaces here as FileNotFoundException, which is an IOException, so it
        // also gives null.
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        } catch (IOException e) {
            Logger.E("FileUtil", "read " + path + ": " + e);
            return null;
        }
    }

    /** The text of a stream (which is closed), or null when it cannot be read. */
    public static String read(InputStream in) {
        // The try-with-resources closes the caller's stream too, so the stream cannot be read
        // again after this call.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.E("FileUtil", "read: " + e);
            return null;
        }
    }

    /** Writes the text to the file (making its folder); null writes an empty file. */
    public static boolean writePathContent(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // When the folder cannot be made, opening the file below throws and the method returns
        // false.
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (content != null) out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.E("FileUtil", "write " + path + ": " + e);
            return false;
        }
    }

    public static boolean isDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists, or when it was made together with any missing
        // parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file or folder (with its content); a failure is only logged. */
    public static void deleteFileSafe(File file) {
        if (file == null || !file.exists()) return;
        // listFiles gives null for a plain file, so children are deleted first only for a folder,
        // which must be empty before its own delete can succeed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFileSafe(child);
        }
        if (!file.delete()) Logger.E("FileUtil", "could not delete " + file);
    }
}
