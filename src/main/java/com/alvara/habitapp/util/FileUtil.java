/*
 * Builds paths under the app's external Downloads files directory and deletes files or whole
 * directory trees. Each paper has a subdirectory named after its numeric id, so id 12 maps to
 * appFilePath plus "/12". appFilePath is worked out again on every call.
 */
package com.alvara.habitapp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The same directory type that DownloadManagerUtil downloads into through
     * setDestinationInExternalFilesDir.
     */
    public static String DOWNLOAD_DIR_TYPE = Environment.DIRECTORY_DOWNLOADS;

    public static boolean exists(Context context, String fileName) {
        return new File(appFilePath(context), fileName).exists();

    }

    public static String paperDirPath(Context context, int id) {
        return new File(appFilePath(context), String.valueOf(id)).getAbsolutePath();
    }

    public static boolean paperExists(Context context, int id) {
        return new File(appFilePath(context), String.valueOf(id)).exists();
    }

    public static String appFilePath(Context context) {
        return context.getExternalFilesDir(DOWNLOAD_DIR_TYPE).getAbsolutePath();
    }

    /**
     * Returns the text after the last '/', so "a/b/c.zip" gives "c.zip"; a path with no slash
     * comes back whole because lastIndexOf returns -1.
     */
    public static String fileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths give false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Starting at true lets an empty directory pass the check below and be deleted.
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                // Stops at the first failure; the entries not yet visited stay on disk and the
                // method returns false.
                if (!flag) break;
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                // Subdirectories are emptied and removed depth-first, because a directory can be
                // deleted only once it is empty.
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前空目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
