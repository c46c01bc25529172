package com.ralsanex.app.upgrade;

/**
 * Reports of an ApkDownloader download; it runs on the downloading thread.
 */
public interface DownloadCallback {
    void onFail(String message);

    /**
     * Percent done, 0..100; 100 once the file is complete.
     */
    void onProgress(int progress);

    /**
     * Polled while downloading; true stops the download and deletes the partial file.
     */
    boolean isCancelled();
}
