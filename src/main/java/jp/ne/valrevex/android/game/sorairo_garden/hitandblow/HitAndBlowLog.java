/*
 * Shows a text log in a WebView wrapped in a bordered ScrollView. The view is built on the
 * activity's UI thread. Each setLogText posts a UI-thread task that wraps the text in a span sized
 * at fontSizePt, turns newlines into <br>, loads it and only then stores it. As a result,
 * getLogText returns the text of the last update that has actually run.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.ScrollView;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.FontStyle;
import app.game.view.Widget;

/**
 * ログ（webView）
 */
public class HitAndBlowLog extends Widget
{
	private WebView webView;
	/**
	 * Read when each posted update runs, so setFontSize changes only later updates.
	 */
	private int fontSizePt = 10; //フォントのサイズ(pt)
	private String logText;

	/** ログを作成する */
	public HitAndBlowLog()
	{
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				//WebView
				webView = new WebView(AppRegistry.getAppHost().getContext());
				ScrollView sv = new ScrollView(AppRegistry.getAppHost().getContext());
				sv.setPadding(2, 12, 2, 12);
				sv.addView(webView);
				GradientDrawable gr = new GradientDrawable();
				gr.setStroke(2, ArgbColor.gray.getArgb());
				sv.setBackgroundDrawable(gr);
				setView(sv);
				// Runs after setView, inside the same UI task; logText stays null until this
				// queued update runs.
				clear();
			}
		});
	}

	/** ログをクリア */
	public void clear()
	{
		setLogText("");
	}

	public String getLogText()
	{
		return logText;
	}

	/** ログフォントサイズを設定する */
	public void setFontSize(FontStyle font)
	{
		fontSizePt = font.getSize();
	}

	public void setLogText(final String text)
	{
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				StringBuffer html = new StringBuffer();
				html.append("<span style=\"font-size: ").append(fontSizePt).append("pt;\">");
				html.append(text.replace("\n", "<br>"));
				html.append("</span>");
				webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
				// Stored after loading, so text appended from getLogText builds on the last update
				// that ran.
				logText = text;
			}
		});
	}
}
