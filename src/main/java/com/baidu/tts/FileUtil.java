/*
 * Small file helpers: null-tolerant closing, directory creation that reports whether it made
 * something new, and reading the offline speaker config in a resource directory into one string.
 * The reader closes its streams through closeQuietly, so a failing close is only printed and does
 * not escape.
 */
package com.baidu.tts;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class FileUtil {

    /**
     * Null is ignored, and any Exception from close() is printed and swallowed, so callers can use
     * it in finally blocks without another try.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when mkdirs() creates the path in this call. An existing path, whether a
     * file or a directory, returns false, and so does a failed creation.
     */
    public static boolean createDirectory(String path) {
        File file = new File(path);
        if (file.exists()) {
            Log.i("FileUtil", "create dest dir failed , dest dir exists！" + path);
            return false;
        } else {
            if (file.mkdirs()) { //可以创建多层目录
                Log.i("FileUtil", "create ok！" + path);
                return true;
            } else {
                Log.e("FileUtil", "create failed！" + path);
                return false;
            }
        }
    }

    /**
     * Reads offline_speaker_resource.conf in resourcePath as UTF-8 and joins its lines with no
     * separator, so "a\nb" becomes "ab". Any IOException, such as a missing file, is printed, and
     * the text read so far is returned, possibly "".
     */
    public static String readOfflineResource(String resourcePath) {
        LoggerProxy.d("FileUtil", "resourcePath = " + resourcePath);
        String filename = "offline_speaker_resource.conf";
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File(resourcePath, filename);
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own and null ones are skipped, so cleanup works
            // whichever open step failed.
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(inputStreamReader);
            FileUtil.closeQuietly(reader);
        }
        String result = sb.toString();
        LoggerProxy.d("FileUtil", "offline resource = " + result);
        return result;
    }
}
