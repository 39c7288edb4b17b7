/*
 * Shows one web page in a WebView created in code and reports page titles to the host activity.
 * newInstance stores the url in the arguments, onCreate reads it back, and onCreateView builds the
 * WebView and loads the page. The host receives titles only if it implements Callback, and it can
 * pass back presses to goBack so page history is used first. The WebView exists only from
 * onCreateView to onDestroyView, so goBack returns false outside that span.
 */
package cn.valmetec.deepmonitor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
网页浏览：在 WebView 中打开 url，并把网页标题告诉宿主界面
 */
public class BrowserFragment extends Fragment {

    private static final String ARG_URL = "url";

    private String url;
    private WebView webView;
    private Callback callback;

    public interface Callback {
        void updateTitle(String title);
    }

    /**
     * Keeping the url in the arguments, not a field, lets it survive the system recreating the
     * fragment.
     */
    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback is allowed; titles are then dropped.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 链接在本页面内打开，返回键才能回到上一页
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.updateTitle(title);
                }
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    /**
     * 网页能后退时后退并返回 true，否则返回 false
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // destroy releases the WebView's resources; clearing the field makes goBack return
            // false until a new view is created.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a title that arrives after detach is not sent to the old host.
        callback = null;
    }
}
