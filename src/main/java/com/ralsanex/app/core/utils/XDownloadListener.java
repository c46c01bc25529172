package com.ralsanex.app.core.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * FileDownloadListener with empty callbacks, so users override only what they need; a completed
 * task is reported to downloaded().
 */
public abstract class XDownloadListener extends FileDownloadListener {

    protected void downloaded(BaseDownloadTask task) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        downloaded(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }
}
