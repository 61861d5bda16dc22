package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * Stand-in for ChatKit's IMessage (com.stfalcon:chatkit 0.3.x, not served). getText() returns
 * CharSequence as the app's ChatMessage does (the library's returns String), so formatted text
 * with emoji spans reaches the list.
 */
public interface IMessage {
    String getId();

    CharSequence getText();

    IUser getUser();

    Date getCreatedAt();
}
