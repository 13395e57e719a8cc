package com.valreren.app.manager;

import android.content.Context;
import android.database.Cursor;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local message threads and their messages in step with a list taken as the full current
 * set.
 */
public class MessageThreadManager extends BaseManager {

    MessageThreadRepository messageThreadRepository;
    MessageRepository messageRepository;

    public MessageThreadManager(Context context, MessageThreadRepository messageThreadRepository, MessageRepository messageRepository) {
        super(context);
        this.messageThreadRepository = messageThreadRepository;
        this.messageRepository = messageRepository;
    }

    /**
     * Deletes every thread whose id is not in the list, then every message whose thread is not in
     * it. An empty list therefore removes all threads and messages, going by the method names.
     */
    private void removeNotExistThreads(ArrayList<MessageThread> messageThreads) {
        ArrayList<String> messageThreadIds = new ArrayList<String>();

        for (MessageThread messageThread : messageThreads) {
            messageThreadIds.add(messageThread.id);
        }
        messageThreadRepository.deleteNotInIds(messageThreadIds);
        messageRepository.deleteNotInThreadsIds(messageThreadIds);
    }

    public List<?> getAllMessageThreads() {
        return messageThreadRepository.getAll();
    }

    public Cursor getAllMessagesCursor(String threadId) {
        return messageRepository.getAllByThreadIdCursor(threadId);
    }

    public int getMessagesNotReadNb() {
        return messageThreadRepository.getMessagesNotReadNb();
    }

    /**
     * A thread already stored is only ever marked read, never set back to unread. A change in
     * length is the signal for new messages, and when it changes the thread and all its messages
     * are replaced as a whole.
     */
    public void updateMessageThread(MessageThread messageThread) {
        MessageThread messageThreadDb = (MessageThread) messageThreadRepository.findOneById(messageThread.id);
        if (messageThreadDb != null) {
            if (!messageThreadDb.isRead && messageThread.isRead) {
                //marquem com a llegit
                messageThreadDb.isRead = true;
                messageThreadRepository.update(messageThreadDb);
            }
            // length must be non-null on the stored thread, or this comparison throws.
            if (!messageThreadDb.length.equals(messageThread.length)) {
                //Ens han Enviat missatges sobre aquest thread (actualitzem el threat)
                messageThreadRepository.delete(messageThreadDb);
                messageRepository.deleteByThreadId(messageThread.id);
                messageThreadRepository.create(messageThread);
                for (Message message : messageThread.getMessages()) {
                    messageRepository.create(message);
                }
            }
        } else {
            //Insertem el Missatge
            messageThreadRepository.create(messageThread);
            for (Message message : messageThread.getMessages()) {
                messageRepository.create(message);
            }
        }
    }

    /**
     * Removal runs after the updates, so threads upserted in this pass are in the id list and
     * survive.
     */
    public void updateMessageThreads(ArrayList<MessageThread> messageThreads) {
        for (MessageThread messageThread : messageThreads) {
            updateMessageThread(messageThread);
        }
        removeNotExistThreads(messageThreads);
    }
}
