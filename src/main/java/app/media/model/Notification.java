/*
 * Holds one notification with its type, time, text, icon, link target and received flag, and
 * carries it between Android components as a Parcelable. Fields are written and read in one fixed
 * order. A new field must therefore be added at the same position in both writeToParcel and the
 * Parcel constructor.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {
    public enum NotificationType {
        TRANSACTION, UNKNOWN_TRANSACTION, VIDEO_UPLOAD, STREAMING_START, SERIES_CHAPTER_UPLOAD,
        PRIVATE_MESSAGE, COMMENT_ANSWERED, COMMENT_MENTIONED, FILM_UPLOAD, SERIES_CREATION,
        DOCUMENTARY_CREATION, DOCUMENTARY_CHAPTER_UPLOAD, SUBSCRIPTION_UPLOAD, STREAMING
    }

    private int id;
    private NotificationType type;
    private long timestamp;
    private String text;
    private String icon;
    private String href;
    private boolean received;

    /**
     * Leaves type null and received false until the setters run.
     */
    public Notification() {
    }

    /**
     * Reads in the order writeToParcel writes, type last.
     */
    protected Notification(Parcel in) {
        id = in.readInt();
        timestamp = in.readLong();
        text = in.readString();
        icon = in.readString();
        href = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        received = in.readByte() != 0;
        // readSerializable returns null when null was written, so a notification with no type
        // round-trips with type null.
        type = (NotificationType) in.readSerializable();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return this.type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return this.href;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isReceived() {
        return this.received;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(timestamp);
        dest.writeString(text);
        dest.writeString(icon);
        dest.writeString(href);
        dest.writeByte((byte) (received ? 1 : 0));
        // Written as Serializable. Java serializes enum constants by name, so the order of the
        // constants in NotificationType does not affect the encoding, but renaming a constant
        // does.
        dest.writeSerializable(type);
    }
}
