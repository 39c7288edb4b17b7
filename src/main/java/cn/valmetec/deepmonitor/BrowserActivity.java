/*
 * Hosts a BrowserFragment for a URL passed through openUrl. onCreate reads the paramUrl extra,
 * shows a placeholder title and puts the fragment into frm_browser. The fragment sends page titles
 * back through updateTitle. The back key first asks the fragment to step back in its own history.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.valmetec.deepmonitor.fragment.BrowserFragment;

public class BrowserActivity extends FragmentActivity implements BrowserFragment.Callback {

    private TitleLayout titleLayout;

    private BrowserFragment fragment;

    private String url;

    /**
     * The paramUrl key must match the one read in onCreate; a null url is passed on to the
     * fragment as is.
     */
    public static void openUrl(Context context, String url) {

        Intent intent = new Intent(context, BrowserActivity.class);

        intent.putExtra("paramUrl", url);
        context.startActivity(intent);
    }

    public void updateTitle(final String title) {
        titleLayout.setTitle(title);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);


        titleLayout = (TitleLayout) this.findViewById(R.id.titleBar);
        titleLayout.setTitle("...");

        Intent req = getIntent();
        url = req.getStringExtra("paramUrl");

        // init browser.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction nt = fm.beginTransaction();

        fragment = BrowserFragment.newInstance(url);
        nt.replace(R.id.frm_browser, fragment);
        nt.commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only when goBack reports it could step back; otherwise the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.goBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
