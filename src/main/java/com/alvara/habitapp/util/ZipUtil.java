/*
 * Extracts each file entry of a zip archive into one flat destination folder, then can delete the
 * archive. Entries are streamed one after another through a shared buffer. Directory entries are
 * skipped and folder paths inside the archive are dropped.
 */
package com.alvara.habitapp.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    static String TAG = ZipUtil.class.getName();

    /**
     * Returns true only when every entry has been extracted. Any exception is logged, the open
     * streams are closed and false is returned.
     */
    public static boolean unzipFile(String zipFilePath, String dstPath, boolean deleteOrg) {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            Log.e(TAG, "开始解压的文件：" + zipFilePath + ",解压的目标路径：" + dstPath);
            File parentFile =
                    new File(dstPath);
            if (!parentFile.exists()) {
                // The mkdirs result is not checked. A folder that still cannot be made shows up as
                // an exception when the first output file is opened.
                parentFile.mkdirs();
            }
            Log.e(TAG, "unzipFile:dirPath: " + parentFile.exists());
            Log.e(TAG, "unzipFile:zipPath: " + new File(zipFilePath).exists());


            fis = new FileInputStream(zipFilePath);
            zis =
                    new ZipInputStream(fis);
            ZipEntry entry;
            // One 1 MiB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 1024];
            while ((entry = zis.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (!entry.isDirectory()) {
                    //获取zip中文件名
                    String retFileName;
                    // Only the part after the last slash is kept, so "a/b/c.txt" becomes "c.txt".
                    // A name with no slash gives -1, and substring(0) keeps it whole. Two entries
                    // with the same final name leave the later one's content.
                    int index = zipEntryName.lastIndexOf("/");
                    retFileName = zipEntryName.substring(index + 1);
                    int len;
                    File file = new File(dstPath + File.separator + retFileName);
                    //先创建
                    file.createNewFile();

                    try (FileOutputStream fout = new FileOutputStream(file)) {
                        // read returns -1 at the end of the current entry, which ends this loop;
                        // getNextEntry then moves to the next entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fout.write(buffer, 0, len);
                        }
                    }
                }
            }
            // Closing the ZipInputStream also closes the FileInputStream under it. The archive is
            // deleted only after this, on the success path.
            zis.close();
            if (deleteOrg) {
                FileUtil.deleteFile(zipFilePath);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "unzipFile Exception" + e.toString());
            try {
                if (zis != null) zis.close();
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
