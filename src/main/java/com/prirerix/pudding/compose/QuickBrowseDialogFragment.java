/*
 * Opens a full-screen dialog that loads a web page for a keyword from one of four lookup sites,
 * and lets the user switch site, go back, or open the page in an external browser. start packs the
 * action, keyword and tab flag into the arguments. onActivityCreated reads them, checks the
 * matching radio button and calls browse. browse creates a new WebView each time, loads getBaseUrl
 * plus the URL-encoded keyword, and records the action and keyword that later clicks reuse. The
 * two client objects update the title, progress bar and back button for whichever WebView is
 * current, and do nothing once onDismiss has destroyed it and cleared mWebView.
 */
package com.prirerix.pudding.compose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvera.byzm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QuickBrowseDialogFragment extends AppCompatDialogFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final int SEARCH_BAIDU = 11; // 百度搜索
    public static final int DICT_YOUDAO = 21; // 有道词典
    public static final int BAIKE_BAIDU = 31; // 百度百科
    public static final int SOCIAL_WEIBO = 41; // 微博搜索

    /**
     * Shows the dialog with the site tabs visible. action should be one of the four constants
     * above; any other value falls back to the SEARCH_BAIDU address and radio button.
     */
    public static final void start(FragmentManager manager, int action, String query) {
        start(manager, action, query, true);
    }

    /**
     * When tab is false the site radio group is hidden, so the user stays on the given action.
     * Every call uses the tag "quick_browse".
     */
    public static final void start(FragmentManager manager, int action, String query, boolean tab) {
        QuickBrowseDialogFragment fragment = new QuickBrowseDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("keyword", query);
        bundle.putBoolean("tab", tab);
        fragment.setArguments(bundle);
        fragment.show(manager, "quick_browse");
    }

    TextView mTitleView;
    FrameLayout mContainer;
    RadioGroup mRadioGroup;
    View mBackBtn;
    View mOpenBtn;
    ProgressBar mProgressBar;

    WebView mWebView;

    /**
     * Shared by every WebView that browse creates. Each callback checks mWebView first, so events
     * that arrive after onDismiss has cleared it touch no views.
     */
    WebChromeClient mChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(mWebView == null)
                return;
            mProgressBar.setProgress(newProgress);
            // At 100 the back button is refreshed and the bar fades out. Below 100 the bar fades
            // back in only when its alpha is exactly 0.
            if (newProgress >= 100) {
                buildWebBackBtn();
                mProgressBar.animate().cancel();
                mProgressBar.animate().alpha(0);
            } else {
                if (mProgressBar.getAlpha() == 0) {
                    mProgressBar.animate().alpha(1);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(mWebView == null)
                return;
            mTitleView.setText(title);
        }
    };
    WebViewClient mClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.w("AA", url);
            if(mWebView == null)
                return true;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                String lc = scheme.toLowerCase();
                if (lc.equals("http") || lc.equals("https")) {
                    if(url.equals("https://m.weibo.cn/c/lite")) {
                        return true;
                    }
                    return false;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mWebView == null)
                return;
            buildWebBackBtn();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(mWebView == null)
                return;
            buildWebBackBtn();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        // Cancelling the handler stops the load of any page whose SSL check failed.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    /**
     * Defaults used when the arguments lack a key. browse overwrites mAction and mKeyword, so the
     * open-in-browser fallback rebuilds the last page requested.
     */
    int mAction = SEARCH_BAIDU;
    String mKeyword = "";
    boolean mTab = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Activity_Dim_Fade);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_quick_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.tv_title);
        mContainer = view.findViewById(R.id.browse_container);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mRadioGroup = view.findViewById(R.id.rg_action);

        mBackBtn = view.findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        // Starts disabled; buildWebBackBtn enables it once the WebView has history to go back to.
        mBackBtn.setEnabled(false);
        mOpenBtn = view.findViewById(R.id.btn_open_browser);
        mOpenBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAction = bundle.getInt("action", mAction);
            mKeyword = bundle.getString("keyword", mKeyword);
            // The default of true for tab matches the three-argument start.
            mTab = bundle.getBoolean("tab", true);
        }

        getView().setOnClickListener(this);
        mTitleView.setText(mKeyword);

        int checkId = getRadioButtonId(mAction);
        // The button is checked before the listener is attached, so the initial check does not
        // fire onCheckedChanged and start a second browse beside the one below.
        mRadioGroup.check(checkId);
        mRadioGroup.setOnCheckedChangeListener(this);

        if (!mTab)
            mRadioGroup.setVisibility(View.INVISIBLE);
        browse(mAction, mKeyword);
    }

     @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The clients are detached before destroy and the field is set to null, so later callbacks
        // from the shared clients skip the destroyed WebView.
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
     }

    @Override
    public void onClick(View view) {
        // Taps that miss every button reach the full-screen root view and close the dialog.
        if (view == getView()) {
            dismiss();
        } else if (view == mBackBtn) {
            if (mWebView != null)
                mWebView.goBack();
        } else if (view == mOpenBtn) {
            if (mWebView == null)
                return;
            String url = mWebView.getUrl();
            // When the WebView has no current URL, the address is rebuilt from the last action and
            // keyword, so the button always has a page to open.
            if (TextUtils.isEmpty(url)) {
                url = getUrl(mAction, mKeyword);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK starts the browser in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked radio id is turned back into an action and the current keyword is reused, so
        // switching tabs runs the same query on another site.
        int action = getAction(checkedId);
        browse(action, mKeyword);
    }

    /**
     * The WebView is replaced rather than reused, so each site starts with no history and the back
     * button reflects only pages reached from it. The old one is detached from the shared clients
     * and destroyed. mContainer is emptied before the new one is added, so it holds only the
     * current WebView.
     */
    void browse(int action, String keyword) {
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.stopLoading();
            mWebView.destroy();
        }
        mWebView = createWebView(getActivity());
        mContainer.removeAllViews();
        mContainer.addView(mWebView);
        String url = getUrl(action, keyword);
        mWebView.removeAllViews();
        mWebView.clearHistory(); // 清历史记录
        // loadUrl only starts the load. Title, progress and the back button state arrive later
        // through mChromeClient and mClient.
        mWebView.loadUrl(url);
        mWebView.scrollTo(0, 0);
        mWebView.clearHistory(); // 清浏览记录
        // Stored at the end so the open button and later tab switches know what is showing.
        mAction = action;
        mKeyword = keyword;
    }

    /**
     * The keyword is form-encoded as UTF-8 and appended to the base address. For example,
     * DICT_YOUDAO with "a b" encodes to "a+b", so the address ends in "q=a+b". Java always
     * supports UTF-8, so the catch branch that appends the raw keyword is not expected to run.
     */
    String getUrl(int action, String keyword) {
        String baseUrl = getBaseUrl(action);
        String url;
        try {
            url = baseUrl + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = baseUrl + keyword;
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Called on page start, page finish and full progress, so the button follows canGoBack as
     * navigation changes.
     */
    void buildWebBackBtn() {
        if (mWebView != null)
            mBackBtn.setEnabled(mWebView.canGoBack());
    }

    /**
     * Each new WebView fills its container, has a transparent background, JavaScript, database
     * storage and zoom support enabled, and text zoom fixed at 100 percent. The shared clients are
     * then attached.
     */
    WebView createWebView(Activity activity) {
        WebView webView = new WebView(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setTextZoom(100);

        webView.setWebChromeClient(mChromeClient);
        webView.setWebViewClient(mClient);
        return webView;
    }

    /**
     * The inverse of getRadioButtonId; an unknown id falls back to SEARCH_BAIDU.
     */
    int getAction(int checkedId) {
        switch (checkedId) {
            case R.id.rb_youdao:
                return DICT_YOUDAO;
            case R.id.rb_baike:
                return BAIKE_BAIDU;
            case R.id.rb_weibo:
                return SOCIAL_WEIBO;
            case R.id.rb_baidu:
            default:
                return SEARCH_BAIDU;
        }
    }

    /**
     * Each base address ends with its query parameter, so getUrl can append the encoded keyword
     * directly. Any action not listed gets the last address.
     */
    String getBaseUrl(int action) {
        if (action == BAIKE_BAIDU) {
            return "https://wapbaike.baidu.com/search?word=";
        } else if (action == DICT_YOUDAO) {
            return "http://smartisandict.youdao.com/dict?q=";
        } else if (action == SOCIAL_WEIBO) {
            return "https://m.weibo.cn/p/searchall?containerid=100103type%3D1%26q%3D";
        } else {
            return "https://m.baidu.com/s?word=";
        }
    }

    /**
     * Maps an action to its radio button. Unknown actions select rb_baidu, which matches the
     * fallback in getBaseUrl.
     */
    int getRadioButtonId(int action) {
        switch (action) {
            case DICT_YOUDAO:
                return R.id.rb_youdao;
            case BAIKE_BAIDU:
                return R.id.rb_baike;
            case SOCIAL_WEIBO:
                return R.id.rb_weibo;
            case SEARCH_BAIDU:
            default:
                return R.id.rb_baidu;
        }
    }
}
