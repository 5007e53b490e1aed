package app.game.view;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An HTTP request to one URL whose answer is the response body as text.
 */
public class HttpRequest {

    private String url;
    private String encoding = "UTF-8";

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Posts the params form-encoded and returns the body, or null on any failure.
     */
    public String post(SyncMap<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' and each key and value is URL-encoded, e.g. {a: "1", b: "x
            // y"} gives "a=1&b=x+y". Keys must be Strings.
            for (Object key : params.keys()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) key, encoding))
                        .append('=').append(URLEncoder.encode(params.get((String) key), encoding));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // With output enabled, HttpURLConnection sends a POST with the form as its body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes(encoding));
            out.close();
            return read(c);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the URL, followed by the key when there is one, and returns the body, or null on any
     * failure.
     */
    public String requestByKey(String key) {
        try {
            // The key is appended to the URL as it is, without encoding.
            return read((HttpURLConnection) new URL(key == null ? url : url + key).openConnection());
        } catch (Exception e) {
            return null;
        }
    }

    private String read(HttpURLConnection c) throws Exception {
        try {
            // Any status outside 200..299 gives null, e.g. 404 / 100 is 4.
            if (c.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString(encoding);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Runs the request off the UI thread (a post when params are given, else a get) and hands the
     * body, or null, to the listener on the UI thread.
     */
    public void execute(SyncMap<String, String> params, TextListener listener) {
        new UrlLoadTask(this, params, listener).execute(new Uri.Builder());
    }

    /**
     * The title of error code's message: the string TITLE_ERROR_CODE_&lt;-code&gt;.
     */
    public static String errorTitle(int code) {
        // With code -50 the key looked up is "TITLE_ERROR_CODE-50".
        return text("TITLE_ERROR_CODE" + code);
    }

    /**
     * The message for error code: the string ERROR_CODE_&lt;-code&gt; (e.g. ERROR_CODE_50 for -50).
     */
    public static String errorMessage(int code) {
        return text("ERROR_CODE" + code);
    }

    /**
     * The secondary text unless it is empty, else the primary text (as chat.ErrorCodes does).
     */
    private static String text(String key) {
        String value = AppRegistry.getSecondaryStrings().getStringByName(key);
        // getStringByName must not return null here, or equals throws.
        return value.equals("") ? AppRegistry.getPrimaryStrings().getStringByName(key) : value;
    }
}
