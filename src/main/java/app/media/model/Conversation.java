/*
 * Plain serializable record of one conversation summary: the other user's id and name, the last
 * message and its time, a message count and a friend flag.
 */
package app.media.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object
 * without custom hooks.
 */
public class Conversation implements Serializable {
    private int user_id;
    private String user_name;
    private String last_msg;
    private long last_msg_time;
    private int msg_count;
    private boolean is_friend;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int userId) {
        this.user_id = userId;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    /**
     * Named isIs_friend because bean-style getters put "is" in front of the name of a boolean
     * field.
     */
    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }
}
