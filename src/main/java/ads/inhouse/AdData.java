package ads.inhouse;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import callback.AdLoadListener;
import model.AdType;

/**
 * The state of one in-house ad slot: the view its size follows, the campaign's link (redirectUrl,
 * opened by LinkClickListener) and the last link tapped inside a web ad (clickUrl, AdClickListener).
 */
public final class AdData {
    public final View anchorView;
    public String redirectUrl;
    public String clickUrl;

    public AdData(View anchorView) {
        this.anchorView = anchorView;
    }

    /** Fills layout with a WebView showing content (a URL or HTML); taps on its links open in the browser. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebAd(AdData adData, String campType, LinearLayout layout, String content,
                                  AdLoadListener listener) {
        WebView webView = new WebView(layout.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                adData.clickUrl = url;
                new AdClickListener(adData, view.getContext()).onClick(view);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    listener.onAdError(AdType.ADS_INHOUSE, " Inhouse " + campType + " " + error.getDescription());
                }
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content != null && content.startsWith("http")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);
        }
    }
}
