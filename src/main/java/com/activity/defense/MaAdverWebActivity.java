/*
 * Shows the page named by the IT_ADVER_URL extra in an embedded WebView and keeps followed links
 * inside that view. JavaScript runs only between onResume and onStop, the back key steps through
 * the page history first, and onDestroy blanks, detaches and destroys the view.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;

/**
 * 广告页面
 */
public class MaAdverWebActivity extends MaBaseActivity {
    private WebView m_webView;
    private WebSettings m_webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_adver_web);
        setBackButton();

        m_webView = (WebView) findViewById(R.id.web_view);

        String url = getIntent().getStringExtra("IT_ADVER_URL");
        LogUtil.d(url);
        if(!url.regionMatches(true, 0, "http://", 0, 7)
                && !url.regionMatches(true, 0, "https://", 0, 8))
            url = "http://"+url;
        m_webView.loadUrl(url);

        m_webSettings = m_webView.getSettings();
        m_webSettings.setUseWideViewPort(true);
        m_webSettings.setLoadWithOverviewMode(true);

        m_webSettings.setSupportZoom(true);
        m_webSettings.setBuiltInZoomControls(true);
        m_webSettings.setDisplayZoomControls(false);
        // A cached copy is used whenever one exists, even if stale; the network is used only when
        // nothing is cached.
        m_webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webSettings.setAllowFileAccess(false);
        m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        m_webSettings.setLoadsImagesAutomatically(true);
        m_webSettings.setDefaultTextEncodingName("utf-8");

        //使当前的webView处理超链接，如果不设置的话会打开系统的浏览器处理url
        m_webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                //相应完成返回true
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, so scripts run only while the page is visible and are switched back
        // on each time it resumes.
        m_webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_webSettings.setJavaScriptEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按过返回键且WebView可以回退
        if(keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {
            m_webView.goBack();//后退
            return true;//已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        if (m_webView != null) {
            // Loading an empty page first stops the current content; the view is then removed from
            // its parent, destroyed and nulled.
            m_webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            m_webView.clearHistory();

            ((ViewGroup) m_webView.getParent()).removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
        }
        super.onDestroy();
    }
}
