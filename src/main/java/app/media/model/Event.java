/*
 * Generic, with the payload type set by the sender. The one-argument constructor leaves extra
 * null, so receivers must check it before use.
 */
package app.media.model;

/**
 * A message on the event bus: an id that says what happened, and an optional extra.
 */
public class Event<T> {
    private final int notificationID;
    private T extra;

    public Event(int notificationID) {
        this.notificationID = notificationID;
    }

    public Event(int notificationID, T extra) {
        this.notificationID = notificationID;
        this.extra = extra;
    }

    public int getNotificationID() { return notificationID; }
    public T getExtra() { return extra; }
}
