package com.galleza.soulmatch.strategy;

import com.galleza.soulmatch.bean.GroupChatBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat's message list for one live room: history and new messages ordered by msgId, each once. A change
 * sets {@link #getHasUpdate()}; the view model posts {@link #getMessageList()} when it is set and clears it.
 */
public class GroupMessageStrategy {
    private final int liveId;
    private final int interval;
    private final List<GroupChatBean> messages = new ArrayList<>();
    private boolean hasUpdate = false;

    public GroupMessageStrategy(int liveId, int interval) {
        this.liveId = liveId;
        this.interval = interval;
    }

    public int getLiveId() {
        return liveId;
    }

    /** Seconds a member waits between two messages. */
    public int getInterval() {
        return interval;
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<GroupChatBean> getMessageList() {
        return new ArrayList<>(messages);
    }

    public synchronized boolean getHasUpdate() {
        return hasUpdate;
    }

    public synchronized void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public synchronized void addHistory(List<GroupChatBean> history) {
        for (GroupChatBean message : history) {
            insert(message);
        }
        hasUpdate = true;
    }

    public synchronized void addMessage(GroupChatBean message) {
        if (insert(message)) hasUpdate = true;
    }

    public synchronized void removeMessage(long msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId() == msgId) {
                messages.remove(i);
                hasUpdate = true;
                return;
            }
        }
    }

    /** Puts [message] in msgId order; false when a message with its id is held already. */
    protected boolean insert(GroupChatBean message) {
        int at = messages.size();
        while (at > 0 && messages.get(at - 1).getMsgId() >= message.getMsgId()) {
            if (messages.get(at - 1).getMsgId() == message.getMsgId()) return false;
            at--;
        }
        messages.add(at, message);
        return true;
    }
}
