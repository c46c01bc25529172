/*
 * Shows an upgrade prompt and then drives the APK download and install from the same dialog. The
 * right button's tag holds the current step (upgrade, upgrade_now, cancel, install,
 * download_fail), and each click switches on it, so text and tag must always be changed together.
 * showUpgrade supplies url and filePath and must run before any download starts. A worker thread
 * runs ApkDownloader and posts results to the handler by message code, and the download is
 * reported as cancelled once the dialog has been dismissed, through the dismissed flag.
 */
package com.ralsanex.app.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralsanex.app.R;

import java.io.File;

/**
 * 升级软件
 */

public class UpgradeDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView leftButton;
    private View divider;
    private TextView rightButton;
    private TextView titleView;
    private TextView tipView;
    private TextView progressText;
    private String url;
    private String filePath;
    private boolean cover;
    /**
     * May be null; when set, it is told whether the upgrade was forced each time the user leaves
     * through the left button or a cancel tag.
     */
    UpgradeListener listener;

    public UpgradeDialog(@NonNull Context context, boolean isForce) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left);
        divider = contentView.findViewById(R.id.viewline);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton = (TextView) contentView.findViewById(R.id.tv_right);

        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tipView = (TextView) contentView.findViewById(R.id.tv_dialog_tip);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress);

        // The tags set here pick the branch that the right button's first tap takes.
        if (isForce) {
            //强制升级
            leftButton.setText("退出");
            leftButton.setTag("exit");
            rightButton.setText("立即更新");
            rightButton.setTag("upgrade_now");
        } else {
            //普通升级
            leftButton.setText("下次再说");
            leftButton.setTag("cancel");
            rightButton.setText("去更新");
            rightButton.setTag("upgrade");
        }
        // Dismissing sets dismissed, so a running download's isCancelled returns true; then
        // isForce is passed to the listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onAction(isForce);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the visible text, selects the action; both branches above set a
                // tag, so getTag() is not null here.
                String action = rightButton.getTag().toString();
                switch (action) {
                    case "exit":
                    case "cancel":
                        dismiss();
                        if (listener != null)
                            listener.onAction(isForce);
                        break;
                    // Example: off Wi-Fi, the first tap only flips the tag to upgrade_now and
                    // shows a warning, so a second tap starts the download; on Wi-Fi, callOnClick
                    // re-enters this listener at once and takes the upgrade_now branch.
                    case "upgrade":
                        rightButton.setTag("upgrade_now");
                        if (NetworkUtils.isWifiConnected()) {
                            rightButton.callOnClick();
                        } else {
                            setTipText("您当前正处于非WIFI环境，是否立刻下载更新？");
                        }
                        break;
                    case "upgrade_now":
                    // The download_fail tag set by the handler also lands here, so tapping after a
                    // failure retries the download.
                    default:
                        startDownload();
                        contentView.findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setText("取消");
                        // While downloading, this button is the only way out; its next tap takes
                        // the cancel case, which dismisses and so cancels the download.
                        rightButton.setTag("cancel");
                        break;
                    // Reached after the handler sets the install tag, letting the user launch the
                    // installer again.
                    case "install":
                        installApk();
                        break;
                }
            }
        });
        setContentView(contentView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed = true;
            }
        });
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public UpgradeDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public interface UpgradeListener {
        void onAction(boolean isForce);
    }

    /**
     * Written on the UI thread by the dismiss listener and read on the download thread, hence
     * volatile.
     */
    private volatile boolean dismissed;

    /**
     * Stores the source and target used later by startDownload and installApk;
     * setCancelable(false) stops back presses and outside taps from dismissing, so only the
     * buttons can close the dialog.
     */
    public UpgradeDialog showUpgrade(String url, String filePath) {
        // A transparent window background leaves only the inflated layout's own background drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.url = url;
        this.filePath = filePath;
        setCancelable(false);
        show();
        return this;
    }

    public UpgradeDialog setTipText(String text) {
        tipView.setText(text);
        return this;
    }

    private void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // cover is never assigned in this class, so false is always passed. These
                // callbacks run on the worker thread, so they only post messages and never touch
                // views.
                new ApkDownloader().download(url, filePath,cover,new DownloadCallback() {
                    @Override
                    public void onFail(String message) {
                        Message msg = handler.obtainMessage(2);
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // At 100 the completion message (1) is queued before the progress message
                        // (3), so the handler switches to install first and then shows 100%.
                        if (progress >= 100) {
                            handler.sendEmptyMessage(1);
                        }
                        Message msg = handler.obtainMessage(3);
                        // Boxed as an Integer; case 3 unboxes it with the (int) cast.
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public boolean isCancelled() {
                        return dismissed;
                    }
                });
            }
        }).start();
    }

    /**
     * Built during construction without a Looper, so it binds to the constructing thread's looper
     * and all view updates happen there. Codes: 1 finished, 2 failed, 3 progress.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //下载完成
                    rightButton.setText("安装");
                    rightButton.setTag("install");
                    divider.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    // The installer is launched automatically; the install tag lets the button
                    // launch it again.
                    installApk();
                    break;
                case 2:
                    // This tag has no case of its own, so the click switch sends it to default,
                    // which restarts the download.
                    rightButton.setTag("download_fail");
                    rightButton.setText("下载失败,请重试");
                    break;
                case 3:
                    progressText.setText(msg.obj + "%");
                    progressBar.setProgress((int) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false also lets Handler.handleMessage run, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    private void installApk() {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        /* 新起一个task来启动新的Activity. */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filePath));//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        getContext().startActivity(intent);
    }

}
