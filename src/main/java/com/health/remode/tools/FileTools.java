/*
 * Writes a float array to a text file in the app's external cache directory as comma-separated
 * values. Each file is named after System.nanoTime(), and CosHelper sorts its uploaded URLs by
 * these names.
 */
package com.health.remode.tools;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileTools {

    /**
     * 将float写入到Txt文件里面
     * @param content 数据有逗号分割 不能有末尾分隔符
     * @return 写入的文件，失败时为 null
     */
    public static File writeFloat2File(Context context, float[] content) {
        if (content == null) return null;
        // getExternalCacheDir can return null; in that case the File is built from the name alone,
        // as a relative path.
        File cacheDir = context.getExternalCacheDir();
        File outputFile = new File(cacheDir, System.nanoTime() + ".txt");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(outputFile);
            for (int i = 0, size = content.length ; i < size; i++) {
                float item = content[i];
                fileWriter.write(String.valueOf(item));
                // The comma is skipped after the last element, so {1.5f, 2.0f} is written as
                // "1.5,2.0".
                if (i != size-1) fileWriter.write(",");
            }
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The file is closed in the finally block before null is returned.
            return null;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFile;
    }

}
