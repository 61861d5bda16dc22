/*
 * Holds one chat message (sender and recipient ids and names, text, and a millisecond timestamp)
 * and adapts it to chatkit's IMessage interface. The message id and the creation date are both
 * derived from the timestamp. The sender is exposed through an inner IUser that reads the
 * enclosing message's sender fields each time it is asked.
 */
package app.media.model;

import java.util.Date;

import app.media.ElrirenApi;

public class ChatMessage implements com.stfalcon.chatkit.commons.models.IMessage {

    private String from_name;
    private int from_id;
    private String to_name;
    private int to_id;
    private CharSequence content;
    private long timestamp;

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public CharSequence getContent() {
        return this.content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The id is the timestamp written in decimal, so 1500 gives "1500"; two messages with the same
     * timestamp therefore share an id.
     */
    public String getId() {
        return String.valueOf(timestamp);
    }

    public CharSequence getText() {
        return this.content;
    }

    public Date getCreatedAt() {
        return new Date(this.timestamp);
    }

    /**
     * Builds a new sender view on every call. It holds no copy of the sender fields, so later
     * setFrom_id or setFrom_name calls show through.
     */
    public com.stfalcon.chatkit.commons.models.IUser getUser() {
        return new MessageSender();
    }

    class MessageSender implements com.stfalcon.chatkit.commons.models.IUser {

        public String getId() {
            return String.valueOf(from_id);
        }

        public String getName() {
            return getFrom_name();
        }

        public String getAvatar() {
            return ElrirenApi.getAvatarUrl(from_id);
        }
    }
}
