/*
 * Abstract base for media that can be played. Beyond Media's fields it keeps a hash, publish
 * state, duration, a resume start time, a storage server and an upload token, and it leaves the
 * server IP and author to subclasses. It extends Media's parcel with the storage server, duration
 * text, duration and start time, in that order. hash, published and uploadToken are not parcelled.
 */
package app.media.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class StreamableMedia extends Media{
    private String hash;
    private boolean published;
    private double duration;
    private String durationStr;
    @JsonProperty("start_time") private long startTime;
    @JsonAlias({"user_storage","storage_server"}) private Server userStorage;
    private String uploadToken;

    public StreamableMedia(){
        super();
    }

    /**
     * Reads after Media's fields, in the same order that writeToParcel writes them after
     * super.writeToParcel.
     */
    protected StreamableMedia(Parcel in) {
        super(in);
        this.userStorage = (Server) in.readSerializable();
        durationStr = in.readString();
        duration = in.readDouble();
        startTime = in.readLong();
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getHash() {
        return hash;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public boolean isPublished() {
        return published;
    }
    public void setPublished(boolean published) {
        this.published = published;
    }
    /**
     * Gives the percent of the duration reached by startTime, truncated, so both values must use
     * the same unit; startTime 30 with duration 120 gives 25. With duration 0, a startTime of 0
     * gives 0 (NaN casts to 0), and any positive startTime gives Integer.MAX_VALUE.
     */
    public int getProgress() {
        return (int) (startTime / duration * 100);
    }
    public double getDuration() {
        return duration;
    }
    public void setDuration(double duration) {
        this.duration = duration;
    }
    public String getDurationStr() {
        return durationStr;
    }
    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public Server getUserStorage() {
        return userStorage;
    }
    public void setUserStorage(Server server) {
       this.userStorage = server;
    }
    public abstract String getServerIP();

    public abstract String getAuthor();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Server goes through Java serialization, so that type must stay Serializable.
        dest.writeSerializable(userStorage);
        dest.writeString(durationStr);
        dest.writeDouble(duration);
        dest.writeLong(startTime);
    }
}
