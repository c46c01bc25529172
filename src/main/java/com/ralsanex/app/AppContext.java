package com.ralsanex.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.ralsanex.app.core.Initial;
import com.ralsanex.app.core.RetrofitClient;
import com.ralsanex.app.core.utils.XDownloadManager;

/**
 * The Application: sets up what every screen expects before the first one starts.
 */
public class AppContext extends Application {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Initial.mContext = this;
        Utils.init(this);
        // The server's address is a setting (res/values/settings.xml).
        new RetrofitClient().initHttp(getString(R.string.base_url));
        XDownloadManager.getInstance().initDownloader(this);
    }
}
