package jp.ne.valrevex.android.game.sorairo_garden;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import app.game.view.StringResolver;

import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/**
 * The launcher activity: creates the game scene and hands it the layout that holds its view.
 */
public class MainActivity extends Activity
{
    /** Intent extra naming the host of the game server, e.g. "127.0.0.1"; the code's own hosts stay without it. */
    public static final String EXTRA_SERVER_HOST = "server_host";

    private SorairoGardenGame game;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first, before the game and its view are created.
        StringResolver.setPackageName(getPackageName());

        game = new SorairoGardenGame(this);
        String host = getIntent().getStringExtra(EXTRA_SERVER_HOST);
        if (host != null)
        {
            game.setServer("http://" + host);
            game.setReportServer("http://" + host);
            UserSession.setServerHost(host);
        }
        // init runs after any server override, so the chosen hosts are already set.
        game.init();

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(game, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The game receives the layout that holds its own view before the layout is shown.
        game.setLayout(layout);
        setContentView(layout);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        game.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        game.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The game thread is stopped before the activity is torn down.
        game.stopGameThread();
        super.onDestroy();
    }
}
