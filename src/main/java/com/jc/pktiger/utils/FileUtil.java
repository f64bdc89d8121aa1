package com.jc.pktiger.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    /**
     * Appends text and a CRLF to the file at path, creating it and its folders when missing.
     */
    public static void append2file(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(text);
            writer.write("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
