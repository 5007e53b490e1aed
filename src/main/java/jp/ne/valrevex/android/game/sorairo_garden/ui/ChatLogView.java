/*
 * Shows chat HTML in a WebView held inside a bordered ScrollView. The views are built on the UI
 * thread, and every later change is posted there too, so each one runs after construction. The
 * last HTML is also kept in a field so callers can read it and append to it without touching the
 * WebView. Each finished page load scrolls the view to the bottom.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.Widget;

// HTML 表示
public class ChatLogView extends Widget {

	// フィールド
	private WebView webView;
	private ScrollView scrollView;
	/**
	 * Updated on the caller's thread before the load is posted, so getHtml already returns new
	 * content while the WebView is still loading it.
	 */
	private String html;

	// コンストラクタ
	public ChatLogView(int width, int height, ArgbColor backColor) {
		html = "";
		// webView and scrollView stay null until this runnable runs. The other methods post to the
		// same UI thread, so they queue behind it.
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// WebView の生成
				webView = new WebView(AppRegistry.getAppHost().getContext());
				webView.setFocusable(false);
				webView.setBackgroundColor(backColor.getArgb());
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Posting the scroll lets the ScrollView measure the new page height
						// first; scrolling straight away could stop short of the end.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				});
				// ScrollView の生成
				scrollView = new ScrollView(
						AppRegistry.getAppHost().getContext());
				scrollView.setPadding(2, 2, 2, 2);
				// The WebView sits inside the ScrollView, so the outer view does the scrolling
				// that fullScroll drives.
				scrollView.addView(webView);
				// ScrollView のデザイン
				GradientDrawable drawable = new GradientDrawable();
				drawable.setStroke(2, ArgbColor.gray.getArgb());
				drawable.setColor(backColor.getArgb());
				scrollView.setBackgroundDrawable(drawable);
				// View セット
				setView(scrollView);
				setSize(width, height);
			}
		});
	}

	// 消去
	public void clear() {
		html = "";
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty page still fires onPageFinished, which scrolls to the (now empty) end.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
			}
		});
	}

	// ゲッター
	public String getHtml() {
		return html;
	}

	// 自動スクロール
	public void scrollToEnd() {
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	// WebView のフォーカスの制御
	public void setFocusableView(final boolean flag) {
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setFocusable(flag);
			}
		});
	}

	// セッター
	public void setHtml(final String html) {
		// The whole document is reloaded each time, so the WebView never holds more than the
		// latest string.
		this.html = html;
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
						null);
			}
		});
	}
}
