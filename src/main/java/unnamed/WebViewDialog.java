package unnamed;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.WebKitLayout;

/**
 * Full-screen dialog with a title and web content: a page when the content is an http(s) URL,
 * otherwise the content itself as HTML (news articles, help pages, adverts).
 */
public class WebViewDialog extends BaseDialogFragment {
  private static final String ARG_TITLE = "web_title";
  private static final String ARG_CONTENT = "web_content";

  /**
   * The toolbar needs a title resource when it is built; setUpContent then puts the given title.
   */
  public static WebViewDialog newInstance(String title, String content) {
    Bundle args = createDefaultArguments(R.string.app_name, R.layout.activity_webview_layout);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CONTENT, content);
    WebViewDialog dialog = new WebViewDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  protected void setUpContent(View view) {
    setToolbarTitle(getArguments().getString(ARG_TITLE));
    WebKitLayout webLayout = view.findViewById(R.id.widget_webview_content);
    String content = getArguments().getString(ARG_CONTENT);
    if (URLUtil.isNetworkUrl(content)) {
      webLayout.loadUrl(content);
    } else {
      webLayout.getWebView().loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
  }
}
