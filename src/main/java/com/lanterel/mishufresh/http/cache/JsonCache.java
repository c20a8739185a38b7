/*
 * Keeps text content as files in FileManager.getJsonCacheDir(), each named by AppUtils.md5 of its
 * cache path, so any key string maps to one fixed file name. Writing and later reading with the
 * same cachePath returns the stored text, joined without line breaks. Both methods catch their
 * exceptions and print them: a read error yields null, and a write error just returns.
 */
package com.lanterel.mishufresh.http.cache;

import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class JsonCache {

    /**
     * Returns null for a null key, a missing file or any exception. readLine strips the line
     * terminators, so "a\nb" comes back as "ab".
     */
    public static String readCacheFiles(String cachePath) {
        if (cachePath == null) return null;
        try {
            File jsonCacheFile = new File(FileManager.getJsonCacheDir(), AppUtils.md5(cachePath));
            if (!jsonCacheFile.exists()) return null;
            StringBuffer fb = new StringBuffer();
            BufferedReader br = new BufferedReader(new FileReader(jsonCacheFile));
            try {
                String str = null;
                while ((str = br.readLine()) != null) {
                    fb.append(str);
                }

                String result = new String(fb);
                return result;
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Creates the cache directory when it is missing and overwrites any earlier file for the same
     * key. The stream is closed in finally even when the write throws.
     */
    public static void wirteCacheFiles(String cachePath, String content) {
        if(cachePath ==null) return;
        FileOutputStream jsonCacheFileOutPut = null;
        try {
            File jsonCacheDir = FileManager.getJsonCacheDir();
            if (!jsonCacheDir.exists())
                jsonCacheDir.mkdirs();
            File jsonCacheFile = new File(jsonCacheDir, AppUtils.md5(cachePath));
            jsonCacheFileOutPut = new FileOutputStream(jsonCacheFile);
            jsonCacheFileOutPut.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jsonCacheFileOutPut != null) {
                try {
                    jsonCacheFileOutPut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
