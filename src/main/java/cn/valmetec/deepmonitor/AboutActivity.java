/*
 * Shows the about screen and checks for a newer app version. onCreate binds views, sets the title
 * and starts CheckVersionTask, which fetches version info from ServerApi off the UI thread. Back
 * on the UI thread, the task compares that info with the version text in the about3 string. When
 * they differ, a download button appears that hands the update APK to the system DownloadManager.
 * Tapping the update-history text opens an update page in BrowserActivity.
 */
package cn.valmetec.deepmonitor;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valmetec.deepmonitor.Models.RegionInfo;
import cn.valmetec.deepmonitor.api.ServerApi;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.titleBar) TitleLayout titlebar;
    @Bind(R.id.update_history) TextView tv_update_history;

    /**
     * Looks up its views through the outer activity, so it must run after setContentView.
     */
    public class CheckVersionTask extends AsyncTask<Void, Integer, RegionInfo> {

        @Override
        protected void onPreExecute() {

        }

        private void showUpdate(RegionInfo info)
        {
            // Takes the text after the first 'V' of about3 as the installed version, e.g. a string
            // ending in 'V1.0.3' gives '1.0.3'. The string must contain a 'V', or index 1 does not
            // exist.
            String version = getResources().getString(R.string.about3).split("V")[1];
            if (info != null) {
                final String latest = info.getVersion();
                // Uses plain string inequality, not version ordering, so any non-empty server
                // version that differs shows the button, whether it is older or newer. A null info
                // or an empty version leaves the screen unchanged.
                if (latest != null && !latest.isEmpty() && !latest.equals(version)) {

                    Button btndl = (Button) findViewById(R.id.downLoad);
                    btndl.setVisibility(View.VISIBLE);
                    btndl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                downloadApk(AboutActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    String content = "最新版本V" + latest;
                    TextView contentView = (TextView) findViewById(R.id.latestVersion);
                    contentView.setText(content);
                }
            }
        }

        @Override
        protected RegionInfo doInBackground(Void... params) {
            // Runs on a worker thread; whatever getVersionInfo returns, null included, goes to
            // onPostExecute.
            ServerApi api = new ServerApi();
            return api.getVersionInfo();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(RegionInfo info) {
            showUpdate(info);

        }
    }

    /**
     * Is static, so it needs only a Context. The URL comes from the deepmonitor.apkUrl system
     * property or the fixed default.
     */
    public static void downloadApk(Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(System.getProperty("deepmonitor.apkUrl", "https://www.vendor.example/update.apk")));
        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // A null directory type means the root of the app's external files directory.
        request.setDestinationInExternalFilesDir(context, null, "update.apk");
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_history:
                BrowserActivity.openUrl(this,
                        System.getProperty("deepmonitor.updatePageUrl", "http://192.168.17.44/update/update.html"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ButterKnife.bind(this);

        titlebar.setTitle("关于");
        // Runs after bind and setContentView, because showUpdate finds downLoad and latestVersion
        // in this layout.
        new CheckVersionTask().execute();
        tv_update_history.setOnClickListener(this);
    }
}
