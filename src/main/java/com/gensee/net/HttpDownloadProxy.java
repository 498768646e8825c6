/*
 * Downloads one file over HTTP on a background thread into the app's private files directory, then
 * notifies a static listener. The constructor fixes the target path once. If a file already exists
 * there, run writes to a sibling path prefixed with "Temp" and swaps it in only after the body has
 * been read, so the old file stays readable meanwhile. httpDownloadTabIcon starts this with the
 * fixed icon name. run reuses the inherited url field but none of the parent's request setup,
 * headers or IHttpResp callbacks.
 */
package com.gensee.net;

import android.text.TextUtils;

import com.gensee.app.APPAplication;
import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpDownloadProxy相关操作类
 * <p>
 */
public class HttpDownloadProxy extends HttpProxy {
    /**
     * 日志TAG
     */
    private static final String TAG = "HttpDownloadProxy:HttpDownload-->";

    /**
     * 文件路径
     */
    protected String savePath;

    /**
     * 临时文件路径
     */
    protected String saveTempPath;

    /**
     * TEMP 标签
     */
    public final String TEMP = "Temp";

    /**
     * 文件名
     */
    protected String fileName;

    /**
     * The temp-file decision is made here, not in run, so it depends on whether the file existed
     * when the object was built.
     */
    public HttpDownloadProxy(String path, String fileName) {
        super(path);
        this.fileName = fileName;

        setSavePath(fileName);
    }

    /**
     * With the icon name the paths are <filesDir>/tabIcon.png and, only if that file already
     * exists, <filesDir>/TemptabIcon.png. Otherwise saveTempPath stays null, which run tests with
     * TextUtils.isEmpty.
     */
    private void setSavePath(String fileName) {
        String appRootPath = APPAplication.appContext.getFilesDir()
                .getAbsoluteFile() + File.separator;
        savePath = appRootPath + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            GenseeLog.i(TAG, "file exist at savePath :" + savePath);
            saveTempPath = appRootPath + TEMP + fileName;
        }
    }

    public void run() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.connect();
            // The length is -1 when the server sends none; it is only logged and is never compared
            // with the bytes written.
            int fileLength = uc.getContentLength();
            GenseeLog.i(TAG, "get server fileLength:" + fileLength);
            inputStream = uc.getInputStream();

            int tempPos = 0;
            int numread;

            File file = new File(savePath);
            File fileTemp = null;
            File saveFile = file;

            // A null or empty temp path means writing straight to the final file; otherwise bytes
            // go to the temp file.
            if (TextUtils.isEmpty(saveTempPath)) {
                saveFile = new File(savePath);
            } else {
                fileTemp = new File(saveTempPath);
                saveFile = fileTemp;
            }

            fileOutputStream = new FileOutputStream(saveFile);
            int blocksize = 1024;
            byte[] buffer = new byte[blocksize];
            // read blocks until at least one byte arrives and returns -1 at end of stream. tempPos
            // is always 0, so each chunk is written from the start of the buffer.
            while ((numread = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, tempPos, numread);
            }

            // 已有文件时先写入临时文件，下载完成后替换原文件
            if ((fileTemp != null) && (fileTemp.exists())) {
                // Rename is attempted only after the old file is deleted. If the delete fails, the
                // old file stays and the new data remains at the temp path.
                if (file.delete()) {
                    GenseeLog.i(TAG, "delete file at savePath OK ");
                    boolean isOk = saveFile.renameTo(file);
                    GenseeLog.i(TAG, "renameTo file isOk:" + isOk);
                }
            }

            GenseeLog.i(TAG, "download file OK! file length: " + saveFile.length());

            // The listener is called on the download thread, so code that touches views must move
            // to the main thread itself.
            if (null != onTabIconDownloadListener) {
                onTabIconDownloadListener.onIconDownloadComplet();
            } else {
                GenseeLog.i(TAG, "onTabIconDownloadListener == null ");
            }

            HttpResult httpResult = new HttpResult();
            int responseCode = uc.getResponseCode();
            httpResult.setResultCode(responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            // a broken download leaves no partial file where the icon is read from
            new File(TextUtils.isEmpty(saveTempPath) ? savePath : saveTempPath).delete();
        } finally {
            {
                // The output is closed before the input, and each close failure is caught
                // separately so the second close still runs.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new proxy, which checks for an existing file at that moment, and starts a
     * fresh unpooled thread.
     */
    public static void httpDownloadTabIcon(String url) {
        Thread thread = new Thread(new HttpDownloadProxy(url, TAB_ICON_FILE_NAME));
        thread.start();
    }

    /**
     * TAB 图片文件名称
     */
    public static final String TAB_ICON_FILE_NAME = "tabIcon.png";

    /**
     * OnTabIconDownloadListener tab图标 下载listener
     */
    public static OnTabIconDownloadListener onTabIconDownloadListener;

    public interface OnTabIconDownloadListener {
        void onIconDownloadComplet();
    }
}
