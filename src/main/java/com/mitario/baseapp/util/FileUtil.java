package com.mitario.baseapp.util;

import android.content.Context;

import com.mitario.baseapp.drawer.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: write, move, free space.
 */
public class FileUtil {

    /** Free space below which hasSpace answers false. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * Writes data to fileName in the app's files folder. mode is a Context file mode; only its
     * MODE_APPEND bit is used, since world-readable/-writable files are refused from Android 7 on.
     * Returns whether the file was written.
     */
    public static boolean writeToFile(String fileName, String data, Context context, int mode) {
        try (OutputStream out = context.openFileOutput(fileName, mode & Context.MODE_APPEND)) {
            out.write(String.valueOf(data).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Logs.logException(e);
            return false;
        }
    }

    /**
     * Copies inputPath + inputFile to outputPath + inputFile and deletes the original; the
     * paths end with "/". Returns whether the file was moved.
     */
    public static boolean moveFile(String inputPath, String inputFile, String outputPath) {
        File source = new File(inputPath + inputFile);
        File dir = new File(outputPath);
        if (!dir.exists() && !dir.mkdirs()) return false;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, inputFile))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Logs.logException(e);
            return false;
        }
        return source.delete();
    }

    /**
     * Whether the storage of the app's files folder has at least MIN_FREE_BYTES free.
     */
    public static boolean hasSpace() {
        return MainApplication.getAppContext().getFilesDir().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
