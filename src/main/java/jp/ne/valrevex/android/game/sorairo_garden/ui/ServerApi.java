/*
 * Sends game-server requests over the inherited chat connection. Each method builds a JSON object
 * whose "command" field names the request, adds its arguments, and passes the object to send.
 * Fight-related requests also carry the local user id from UserSession. Any exception while
 * building or sending is caught and dropped, so every method returns normally and gives the caller
 * no result.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import org.json.JSONObject;

/*
 * ゲームサーバーへのアクセスを行う class です.
 */
public class ServerApi extends ChatClient
{
        /** コンストラクターです. */
        public ServerApi( int groupIndex, UserInfo info )
        {
                super( groupIndex, info );
        }

        /** 成績詳細取得リクエストを送信します（user_id 方式）. */
        public void requestRecordDetail( String user_id )
        {
                try
                {
                        // Looks up the detailed record by user id; requestRecordDetailByName is
                        // the variant that sends a player name instead.
                        JSONObject obj = new JSONObject()
                                .put( "command", "record_detail" )
                                .put( "user_id", user_id );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 成績詳細取得リクエストを送信します（プレイヤー名方式）. */
        public void requestRecordDetailByName( String player_name )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "record_detail_by_name" )
                                .put( "name", player_name );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 待ち合わせリクエストします. */
        public void requestWaitList()
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "wait_list" );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 対決リクエストの返答をします. */
        public void answerFightRequest( String gid, String uid, int yesNo )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "answer_to_req_fight" )
                                .put( "group_id", gid )
                                .put( "user_id", UserSession.getUserId() )
                                .put( "oppo_uid", uid )
                                .put( "yes_no", "" + yesNo );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 対決終了をサーバーに通知します. */
        public void finishFight( String gid, String uid )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "finish_fight" )
                                .put( "group_id", gid )
                                .put( "user_id", UserSession.getUserId() )
                                .put( "oppo_uid", uid );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 中断要求をサーバーに通知します. */
        public void interruptFight( String groupId, String oppoId, int interruptedYes )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "interrupt" )
                                .put( "group_id", groupId )
                                .put( "user_id", UserSession.getUserId() )
                                .put( "oppo_uid", oppoId )
                                .put( "interrupt_state", "" + interruptedYes );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** リプレイのリクエストをサーバーに通知します. */
        public void requestReplay( String gid, String oppoId, boolean replay )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "replay" )
                                .put( "group_id", gid )
                                .put( "user_id", UserSession.getUserId() )
                                .put( "oppo_uid", oppoId )
                                .put( "want_replay", replay ? 1 : 0 );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** ゲームの乱数のシード値を対戦相手に伝えます. */
        public void sendSeed( String groupId, String oppoId, long seed )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "seed" )
                                .put( "group_id", groupId )
                                .put( "user_id", UserSession.getUserId() )
                                .put( "oppo_uid", oppoId )
                                .put( "seed", "" + seed );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 勝敗をサーバーに伝えます. */
        public void sendWinner( String winnerUid, String loserUid, boolean isDefault )
        {
                // Ids for which UserSession reports a hidden name are sent as "___" in place of
                // the id.
                if ( UserSession.isHiddenName( winnerUid ) ) winnerUid = "___";
                if ( UserSession.isHiddenName( loserUid ) ) loserUid = "___";
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "winner" )
                                .put( "winner_uid", winnerUid )
                                .put( "loser_uid", loserUid )
                                .put( "is_default", isDefault ? 1 : 0 );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 降参を伝えます. */
        public void giveUp( String groupId )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "give_up" )
                                .put( "group_id", groupId )
                                .put( "user_id", UserSession.getUserId() );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }

        /** 対戦記録をサーバーにリクエストします. */
        public void sendRecord( String uid )
        {
                try
                {
                        JSONObject obj = new JSONObject()
                                .put( "command", "record" )
                                .put( "user_id", uid );
                        send( obj );
                }
                catch ( Exception e )
                {
                }
        }
}
