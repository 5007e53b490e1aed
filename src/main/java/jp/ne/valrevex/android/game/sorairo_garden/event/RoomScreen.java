/*
 * Scene for a chat room, holding the group id fixed at construction and a UserInfo client that
 * starts null and is set and read through its accessors.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

/*
 * チャットの部屋の画面です。
 */
public class RoomScreen extends MultiplayerScene
{
    private String groupId;
    private UserInfo client;

    /** コンストラクターです. */
    public RoomScreen( String groupId )
    {
        this.groupId = groupId;
    }

    public String getGroupId()
    {
        return groupId;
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
