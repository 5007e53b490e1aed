package jp.ne.valrevex.android.game.sorairo_garden.event;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

/*
 * チャットの部屋の画面です。
 */
public class RoomScreen extends MultiplayerScene
{
    private String name;
    /**
     * Starts null until setClient is called.
     */
    private UserInfo client;

    /** コンストラクターです. */
    public RoomScreen( String name )
    {
        this.name = name;
    }

    public String getGroupId()
    {
        return name;
    }

    public UserInfo getClient()
    {
        return client;
    }

    public void setClient( UserInfo client )
    {
        this.client = client;
    }
}
