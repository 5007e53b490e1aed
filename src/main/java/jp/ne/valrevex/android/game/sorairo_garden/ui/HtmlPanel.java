/*
 * Shows HTML in a bordered, scrollable WebView: either the resource string named at construction
 * at 70% font size, or a chat group's member list. All view work is posted to the Android UI
 * thread. The constructor's runnable creates the WebView, wraps it in a padded ScrollView with a
 * gray stroke, installs that as the widget's view and loads the default text. Member lists are
 * built as HTML strings and go through loadHtml like the default text.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.StringResolver;
import app.game.view.Widget;

import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

public class HtmlPanel extends Widget {

    private WebView webView;
    private String text;

    public HtmlPanel(String stringId) {
        // Looked up once, this string serves both as the default content and as the member-list
        // heading.
        text = AppRegistry.getPrimaryStrings().getStringByName(stringId);
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView = new WebView(AppRegistry.getAppHost().getContext());
                // Color 0 is fully transparent, so the scroll view's bordered background shows
                // through.
                webView.setBackgroundColor(0);
                ScrollView scrollView = new ScrollView(AppRegistry.getAppHost().getContext());
                int pad = 2;
                scrollView.setPadding(pad, pad, pad, pad);
                scrollView.addView(webView);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(2, ArgbColor.gray.getArgb());
                scrollView.setBackgroundDrawable(drawable);
                setView(scrollView);

                showText();
            }
        });

    }

    public void showText() {
        loadHtml("<div style='font-size: 70%;'>" + text + "</div>");
    }

    /**
     * webView is assigned inside the constructor's UI-thread runnable, and this runnable expects
     * that one to have run already.
     */
    public void loadHtml(String text) {
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(
                        null,
                        text,
                        "text/html",
                        "utf-8",
                        null);
            }
        });
    }

    public void showMemberList(String groupId, UserInfo[] list, StringTable roomNames, ChatPanel chatPanel) {
        // A null list leaves the current content untouched, and an empty list falls back to the
        // default text.
        if (list == null) {
            return;
        }
        if (list.length == 0) {
            showText();
            return;
        }
        StringResolver primaryTable = AppRegistry.getPrimaryStrings();
        StringBuffer sb = new StringBuffer();
        sb.append("<div style='font-size: 60%;'>");
        sb.append("[").append(text).append("]<br>");
        // A present, non-empty room name is shown between the localized bracket strings on its own
        // line.
        String roomName = roomNames.getValue(groupId);
        if (roomName != null && 0 < roomName.length()) {
            sb.append(primaryTable.getStringByName("opening_bracket"));
            sb.append(roomName);
            sb.append(primaryTable.getStringByName("closing_bracket"));
            sb.append("<br>");
        }
        for (int i = 0; i < list.length; i++) {
            UserInfo user = list[i];
            // Each user's line is colored with the six-digit RGB hex of the user's color, and the
            // alpha is dropped.
            String hc = UserSession.toHexColor(user.getColor());
            sb.append("<div style='color: #").append(hc).append(";'>");
            String userText = null;
            // Users whose id is in the chat panel's filter are struck through. The opening span
            // and the encoded name go straight into the buffer, and userText becomes the closing
            // tag, so the single append below serves both cases. With no chat panel nobody is
            // struck through.
            if (chatPanel == null || !chatPanel.getFilter().contains(user.getUserId())) {
                userText = TextUtils.htmlEncode(user.getName());
            } else {
                sb.append("<span style='text-decoration: line-through;'>");
                sb.append(TextUtils.htmlEncode(user.getName()));
                userText = "</span>";
            }
            sb.append(userText);
            sb.append("</div>");
        }
        sb.append("</div>");
        loadHtml(sb.toString());
    }
}
