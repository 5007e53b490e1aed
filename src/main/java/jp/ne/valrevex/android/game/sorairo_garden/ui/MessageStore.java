package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.SyncList;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

public final class MessageStore {

    private SyncMap<String, SyncList<UserInfo>> messages = new SyncMap<>();

    public MessageStore() {
    }

    public UserInfo[] getEntries(String linName) {
	SyncList<UserInfo> myMessage = messages.get(linName);
	if (myMessage == null) {
	    return new UserInfo[0];
	}
	UserInfo[] infos = null;
	synchronized (myMessage) {
	    infos = new UserInfo[myMessage.size()];
	    for (int i = 0; i < myMessage.size(); i++) {
	        infos[i] = myMessage.get(i);
	    }
	}
	return infos;
    }

    public String findUserIdByName(String text) {
	synchronized (messages) {
	    Object[] keys = messages.keys();
	    for (int i = keys.length - 1; 0 <= i; i--) {
		String k = (String) keys[i];
		SyncList<UserInfo> s = messages.get(k);
		synchronized (s) {
		    for (int j = 0; j < s.size(); j++) {
			UserInfo info = s.get(j);
			if (info.getName().equals(text)) {
			    return info.getUserId();
			}
		    }
		}
	    }
	}
	return null;
    }

    public String findNameByUserId(String key) {
        if (key == null) {
            return null;
        }
	synchronized (messages) {
	    Object[] keys = messages.keys();
	    for (int i = 0; i < keys.length; i++) {
		String k = (String) keys[i];
		SyncList<UserInfo> s = messages.get(k);
		synchronized (s) {
		    for (int j = 0; j < s.size(); j++) {
			UserInfo info = s.get(j);
			if (info.getUserId().equals(key)) {
			    return info.getName();
			}
		    }
		}
	    }
	}
	return null;
    }

    public void removeEntry(String linName, String key) {
	SyncList<UserInfo> modifiedEntries = messages.get(linName);
	if (modifiedEntries == null) {
	    return;
	}
	synchronized (modifiedEntries) {
	    for (int i = 0; i < modifiedEntries.size(); i++) {
		UserInfo info = modifiedEntries.get(i);
		if (info.getUserId().equals(key)) {
		    modifiedEntries.remove(info);
		    return;
		}
	    }
	}
    }

    public void putEntry(String linName, UserInfo info) {
        if (info == null) {
            return;
        }
	SyncList<UserInfo> modifiedEntries;
	synchronized (messages) {
	    modifiedEntries = messages.get(linName);
	    if (modifiedEntries == null) {
		modifiedEntries = new SyncList<>();
		messages.put(linName, modifiedEntries);
	    }
	}
	synchronized (modifiedEntries) {
	    for (int i = 0; i < modifiedEntries.size(); i++) {
		UserInfo inf = modifiedEntries.get(i);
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
