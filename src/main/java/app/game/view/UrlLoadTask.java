/*
 * Runs one HttpRequest off the UI thread and passes the resulting string to a TextListener on the
 * UI thread. With form data it posts that data; with none, it requests by key.
 */
package app.game.view;

import android.net.Uri;
import android.os.AsyncTask;

class UrlLoadTask extends AsyncTask<Uri.Builder, Void, String> {
    
    private HttpRequest downloader;
    private SyncMap<String, String> params;
    private String key;
    private TextListener listener;
    
    public UrlLoadTask(HttpRequest downloader, SyncMap<String, String> inputData, TextListener listener) {        
        this.downloader = downloader;
        this.params = inputData;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Uri.Builder... builders) {
        if (params != null) {
            return downloader.post(params);
        }
        return downloader.requestByKey(key);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground, and passes on whatever the request returned,
        // including null.
        listener.onMessage(result);
    }

}
