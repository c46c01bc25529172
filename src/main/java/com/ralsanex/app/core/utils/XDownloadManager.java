/*
 * A single shared wrapper around the FileDownloader library. initDownloader has to run once from
 * the Application's onCreate before the other methods are used. It sets 15-second connect and read
 * timeouts and the RemitDatabase task store. start_download starts a task for a URL and target
 * file and records the task id against the save path. The caller keeps that returned id for
 * pause_single. isComplete asks the download service whether the task id for a URL has completed
 * at the given path.
 */
package com.ralsanex.app.core.utils;

import android.app.Application;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.database.RemitDatabase;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.HashMap;
import java.util.Map;

public class XDownloadManager {


    private static XDownloadManager instance;

    /**
     * Holds only the most recently started task; each start_download call replaces it.
     */
    BaseDownloadTask singleTask;

    private Map<Integer, String> ids = new HashMap<>();


    private XDownloadManager() {

    }

    public static XDownloadManager getInstance() {
        if (instance == null) {
            instance = new XDownloadManager();
        }
        return instance;
    }


    public void initDownloader(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000)
                        .readTimeout(15000)))
                .database(new RemitDatabase.Maker())
                .commit();

    }


    public boolean isComplete(String url, String path) {
        try {
            // The task is created here only to get the id the library derives for this URL. It is
            // never started.
            BaseDownloadTask task = FileDownloader.getImpl().create(url);
            // Any failure, such as a service that cannot be bound, reaches the catch below and is
            // reported as not complete.
            boolean status = FileDownloader.getImpl().insureServiceBind().getStatus(task.getId(), path) == FileDownloadStatus.completed;
            LogUtils.d("file downloader manager", EncryptUtils.encryptMD5ToString(url) + "  status : " + status);
            return status;
        } catch (Exception e) {
            return false;
        }
    }


    public int start_download(String url, String savePath, FileDownloadListener listener) {
        singleTask = FileDownloader.getImpl()
                .create(url)
                .setPath(savePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(listener);
        int singleTaskId = singleTask.start();
        LogUtils.d("appdev", "start_download: " + singleTaskId);
        ids.put(singleTaskId, savePath);
        return singleTaskId;
    }

    public void pause_single(int singleTaskId) {
        LogUtils.d("appdev", "pause_single task:" + singleTaskId);
        FileDownloader.getImpl().pause(singleTaskId);
    }

}
