/*
 * Exercises the per-group chat log: adding past its bound drops the oldest lines, groups never
 * share lines, and clear, removeMessage and removeContaining each change only the group they name.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chat log kept per group: its size bound, and what the moderator commands take out of it. */
public class ChatMessageCacheTest
{
    /**
     * Builds a message with just group, user id, display name and text set.
     */
    private static ChatMessage chat(String group, String user, String name, String text)
    {
        ChatMessage m = new ChatMessage();
        m.setGroupId(group);
        m.setUserId(user);
        m.setMessageName(name);
        m.setMessage(text);
        return m;
    }

    /**
     * Joins the texts with single spaces so a whole log compares as one string; an empty array
     * gives "".
     */
    private static String texts(ChatMessage[] messages)
    {
        StringBuilder b = new StringBuilder();
        for (ChatMessage m : messages)
            b.append(m.getMessage()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void keepsTheNewestOfEachGroupOldestFirst()
    {
        ChatMessageCache cache = new ChatMessageCache();
        for (int i = 0; i < 35; i++)
            cache.add(chat("1121", "bob", "Bob", "m" + i));
        cache.add(chat("1122", "bob", "Bob", "other room"));
        ChatMessage[] log = cache.getMessages("1121");
        // 35 lines went in and 29 stay, so m0 to m5 were dropped and m6 is the oldest kept.
        assertEquals(29, log.length);
        assertEquals("m6", log[0].getMessage());
        assertEquals("m34", log[28].getMessage());
        assertEquals("other room", texts(cache.getMessages("1122")));
        cache.clear("1121");
        assertEquals(0, cache.getMessages("1121").length);
    }

    @Test
    public void removeOneTakesTheUsersNewestAndWordTakesEveryMatch()
    {
        ChatMessageCache cache = new ChatMessageCache();
        cache.add(chat("1121", "bob", "Bob", "first"));
        cache.add(chat("1121", "carol", "Carol", "a rude one"));
        cache.add(chat("1121", "bob", "Bob", "second"));
        cache.add(chat("1121", "rude", "rudeboy", "hello"));
        cache.add(chat("1122", "bob", "Bob", "second"));
        // Only bob's newest line in 1121, "second", goes; his older "first" there and his line in
        // 1122 stay.
        cache.removeMessage("1121", "bob");
        assertEquals("first a rude one hello", texts(cache.getMessages("1121")));
        // Both "a rude one" and the "hello" sent by user rude go, so the match looks beyond the
        // message text alone; group 1122 is untouched.
        cache.removeContaining("1121", "rude");
        assertEquals("first", texts(cache.getMessages("1121")));
        assertEquals("second", texts(cache.getMessages("1122")));
    }
}
