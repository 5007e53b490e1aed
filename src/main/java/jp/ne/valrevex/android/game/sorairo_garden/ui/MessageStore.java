/*
 * Thread-safe registry of users per group id, where each group maps to a list of UserInfo that is
 * locked while it is read or changed here. Groups are created on the first put and never removed.
 * A user id appears at most once per group, because putting replaces an existing entry in place.
 * Lookups by name or by id scan every group.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.SyncList;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

public final class MessageStore {

    private SyncMap<String, SyncList<UserInfo>> members = new SyncMap<>();

    public MessageStore() {
    }

    /**
     * Returns a copy taken under the list lock, and an unknown group gives an empty array rather
     * than null.
     */
    public UserInfo[] getEntries(String groupId) {
	SyncList<UserInfo> entries = members.get(groupId);
	if (entries == null) {
	    return new UserInfo[0];
	}
	UserInfo[] infos = null;
	synchronized (entries) {
	    infos = new UserInfo[entries.size()];
	    for (int i = 0; i < entries.size(); i++) {
	        infos[i] = entries.get(i);
	    }
	}
	return infos;
    }

    public String findUserIdByName(String name) {
	synchronized (members) {
	    // Groups are scanned from the last key to the first, and the first name match wins. If a
	    // name occurs in several groups, the result therefore depends on key order.
	    Object[] keys = members.keys();
	    for (int i = keys.length - 1; 0 <= i; i--) {
		String k = (String) keys[i];
		SyncList<UserInfo> s = members.get(k);
		synchronized (s) {
		    for (int j = 0; j < s.size(); j++) {
			UserInfo info = s.get(j);
			if (info.getName().equals(name)) {
			    return info.getUserId();
			}
		    }
		}
	    }
	}
	return null;
    }

    public String findNameByUserId(String userId) {
        if (userId == null) {
            return null;
        }
	synchronized (members) {
	    Object[] keys = members.keys();
	    // Unlike the name lookup, this scans keys from first to last.
	    for (int i = 0; i < keys.length; i++) {
		String k = (String) keys[i];
		SyncList<UserInfo> s = members.get(k);
		synchronized (s) {
		    for (int j = 0; j < s.size(); j++) {
			UserInfo info = s.get(j);
			if (info.getUserId().equals(userId)) {
			    return info.getName();
			}
		    }
		}
	    }
	}
	return null;
    }

    public void removeEntry(String groupId, String userId) {
	SyncList<UserInfo> modifiedEntries = members.get(groupId);
	if (modifiedEntries == null) {
	    return;
	}
	synchronized (modifiedEntries) {
	    for (int i = 0; i < modifiedEntries.size(); i++) {
		UserInfo info = modifiedEntries.get(i);
		if (info.getUserId().equals(userId)) {
		    modifiedEntries.remove(info);
		    return;
		}
	    }
	}
    }

    public void putEntry(String groupId, UserInfo info) {
        if (info == null) {
            return;
        }
	SyncList<UserInfo> modifiedEntries;
	// Holding the map lock makes get-or-create atomic, so two first puts for the same group cannot
	// each create their own list.
	synchronized (members) {
	    modifiedEntries = members.get(groupId);
	    if (modifiedEntries == null) {
		modifiedEntries = new SyncList<>();
		members.put(groupId, modifiedEntries);
	    }
	}
	synchronized (modifiedEntries) {
	    for (int i = 0; i < modifiedEntries.size(); i++) {
		UserInfo inf = modifiedEntries.get(i);
		// Removing and then inserting at the same index keeps the user's position. New users go to
		// the end.
		if (inf.getUserId().equals(info.getUserId())) {
		    modifiedEntries.remove(inf);
		    modifiedEntries.insert(i, info);
		    return;
		}
	    }
	    modifiedEntries.add(info);
	}
    }
}
