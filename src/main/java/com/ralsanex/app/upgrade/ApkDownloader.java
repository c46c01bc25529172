package com.ralsanex.app.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK over HTTP into a file. Blocking: call it from a worker thread.
 */
public class ApkDownloader {

    /**
     * Saves url to filePath. When cover is false and the file is already there, it is kept and
     * reported as done; otherwise it is downloaded anew.
     */
    public void download(String url, String filePath, boolean cover, DownloadCallback cb) {
        File file = new File(filePath);
        if (!cover && file.exists() && file.length() > 0) {
            cb.onProgress(100);
            return;
        }
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                cb.onFail("下载失败：" + conn.getResponseCode());
                return;
            }
            long total = conn.getContentLength();
            long done = 0;
            int last = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cb.isCancelled()) {
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // 100 is kept for the end, when the file is closed.
                    int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        cb.onProgress(progress);
                    }
                }
            }
            cb.onProgress(100);
        } catch (Exception e) {
            file.delete();
            cb.onFail(e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
