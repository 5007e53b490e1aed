/*
 * Keeps recent chat messages per group id, as a SyncMap of SyncLists, and trims each list as
 * messages are added. Every method except getMessages locks on the map, and getMessages takes that
 * lock only for its copy loop. add calls isFull while it holds the lock, which works because Java
 * monitors are reentrant. threshold caps how many messages a group keeps, and limit caps how many
 * getMessages returns.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.SyncList;
import app.game.view.SyncMap;

public final class ChatMessageCache {

	private final SyncMap<String, SyncList<ChatMessage>> messages;
	private final int threshold;
	private final int limit;

	public ChatMessageCache() {
		this(30, 30);
	}

	public ChatMessageCache(final int threshold, final int limit) {
		this.messages = new SyncMap<String, SyncList<ChatMessage>>();
		this.threshold = threshold;
		this.limit = limit;
	}

	public void add(ChatMessage message) {
		synchronized (this.messages) {
			SyncList<ChatMessage> list	= this.messages.get(message.getGroupId());

			if (list == null) {
				list = new SyncList<ChatMessage>();
				this.messages.put(message.getGroupId(), list);
			}
			// Trims after adding. With threshold 30, the 30th message makes the list full and the
			// oldest is removed, so a group holds at most 29 messages after each add.
			list.add(message);			
			if (this.isFull(message.getGroupId())) {
				list.removeAt(0);
			}
		}
	}

	public void clear(final String groupId) {
		synchronized (this.messages) {
			SyncList<ChatMessage> messages = this.messages.get(groupId);
			if (messages != null) {
				messages.clear();
			}
		}
	}

	public ChatMessage[] getMessages(final String groupId) {
		final SyncList<ChatMessage> messages	= this.messages.get(groupId);

		// An unknown group and an empty group both give a new zero-length array.
		if (messages == null || messages.size() == 0) {
			return new ChatMessage[0];
		}

		final SyncList<ChatMessage> cache	= new SyncList<ChatMessage>();

		synchronized (this.messages) {
			// Walks from the newest message backwards and inserts each one at the front. The
			// result is therefore the newest messages, up to limit of them, in oldest-first order.
			// With 29 stored and a limit of 10, it returns the last 10 in their stored order.
			for (int i = messages.size() - 1; i >= 0; --i) {
				cache.insert(0, messages.get(i));	//add same order
				if (cache.size() == this.limit) {
					break;
				}
			}
		}
		final int size	= cache.size();
		final ChatMessage[] result = new ChatMessage[size];

		for (int i = 0;i < size; i++) {
			result[i] = cache.get(i);
		}
		return result;
	}

	public boolean isFull(final String groupId) {
		synchronized (this.messages) {
			final SyncList<ChatMessage> list	= this.messages.get(groupId);
			final int size	= (list != null) ? list.size() : 0;
			// True once the group holds threshold messages or more. An unknown group counts as 0.
			return this.threshold <= size;
		}
	}	
	
	/**
	 * Removes only the user's newest message.
	 */
	public void removeMessage(String groupId, String userId) {
		synchronized (this.messages) {
			SyncList<ChatMessage> list	= this.messages.get(groupId);
			if (list != null) {
				for (int i = list.size() - 1; i >= 0; i--) {
					ChatMessage message = list.get(i);
					if ((message.getGroupId().equals(groupId)) && 
							(message.getUserId().equals(userId)))
					{
						list.removeAt(i);
						break;
					}
				}
			}
		}		
	}
	
	public void removeContaining(String groupId, String entry) {
		synchronized (this.messages) {
			SyncList<ChatMessage> list	= this.messages.get(groupId);
			if (list != null) {
				// Walks backwards so that removing at i does not shift the indexes still to be
				// visited. Every message whose name or text contains entry is removed.
				for (int i = list.size() - 1; i >= 0; i--) {
					ChatMessage message = list.get(i);
					if (message.getMessageName().contains(entry) || message.getMessage().contains(entry)) {
						list.removeAt(i);
					}
				}
			}
		}		
	}


}
