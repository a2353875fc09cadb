/*
 * A fragment that shows a web page in a WebView. onCreateView reads the URL and an optional title
 * from the fragment arguments. With a URL it configures the WebView and loads the page; without
 * one it shows an error snackbar and pops itself off the back stack. The progress bar is made
 * visible before loading, and the inner WebViewClient hides it when a page finishes.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.WebBrowser;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class WebBrowserFragment extends BaseFragment {

    public static final String BUNDLE_KEY_WEB_TITLE = "webTitle";
    /**
     * Snackbar takes a custom duration in milliseconds, so 1000000 keeps the error on screen for
     * about 16.7 minutes unless it is dismissed.
     */
    public static final int SNACK_BAR_ERROR_DURATION = 1000000;

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_browser, container, false);

        progressBar = rootView.findViewById(R.id.progress_bar_web_view);

        Bundle bundle = this.getArguments();
        String url = null;
        // The price-list string is the default title. When arguments are present it is replaced by
        // the webTitle value, which falls back to the same string if that key is missing.
        setTitle(App.getInstance().getString(R.string.string_price_list));
        if (bundle != null) {
            url = bundle.getString("url");
            setTitle(bundle.getString(BUNDLE_KEY_WEB_TITLE, App.getInstance().getString(R.string.string_price_list)));
        }

        progressBar.setVisibility(View.VISIBLE);
        if (url != null) {
            showContent(rootView, url);
        } else {
            if (getContext() != null)
                // On the container, which stays on screen when this fragment is popped right away.
                Snackbar.make(container, getString(R.string.snackbar_load_error_web_url), SNACK_BAR_ERROR_DURATION).show();
            getFragmentManager().popBackStack();
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void showContent(View rootView, String url) {
        WebView webView = rootView.findViewById(R.id.webView);

        // JavaScript is enabled, and overview mode together with a wide viewport zooms the page
        // out so its content fits the screen width.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new Callback());

        hideProgressBar();

        webView.loadUrl(url);
    }

    private class Callback extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets this WebView load followed links itself instead of handing them
            // to another app.
            return (false);
        }
    }
}
