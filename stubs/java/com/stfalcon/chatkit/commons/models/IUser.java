package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for ChatKit's IUser (com.stfalcon:chatkit 0.3.x, not served): a message's sender.
 */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
