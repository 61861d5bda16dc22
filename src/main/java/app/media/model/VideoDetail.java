/*
 * Holds the detail data of one video on top of the StreamableMedia base, filled either by Jackson
 * from JSON or rebuilt from a Parcel. Like state has two sources: the liked and disliked fields,
 * and like_status, which isLiked and isDisliked read instead. writeToParcel and the Parcel
 * constructor form one format and must change together.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDetail extends StreamableMedia implements Parcelable {

    public int age;

    public int likes;
    public String like_status;
    public int dislikes;
    public boolean liked;
    public boolean disliked;
    public boolean forKids;
    public long publishedDate;

    /**
     * Filled from the JSON key "user_name"; also returned by getAuthor.
     */
    @JsonProperty("user_name")
    public String user;

    public String previewURL;

    /**
     * Related items travel through a Parcel as a typed list built with MediaItem.CREATOR.
     */
    public List<MediaItem> related;


    /**
     * Must read fields in exactly the order writeToParcel writes them. Only these five fields
     * travel through a Parcel; likes, like_status, dislikes, liked, disliked and user come back as
     * defaults.
     */
    public VideoDetail(Parcel in) {
        // The base class reads its own fields first because super.writeToParcel writes them first,
        // and this class's fields follow in the same order.
        super(in);
        this.age = in.readInt();
        this.forKids = in.readByte() != 0;
        this.previewURL = in.readString();
        this.publishedDate = in.readLong();
        // A related list written as null comes back as null.
        this.related = in.createTypedArrayList(MediaItem.CREATOR);
    }

    public int getAge() {
        return age;
    }

    @Override
    public String getLiteral() {
        return "videos";
    }

    @Override
    public String getServerIP() {
        // The address comes from the storage record returned by the inherited getUserStorage, so a
        // null record makes this throw NullPointerException.
        return getUserStorage().getIp();
    }

    public int getLikes() {
        return likes;
    }

    public String getLike_status() {
        return like_status;
    }

    public int getDislikes() {
        return dislikes;
    }


    /**
     * Derived from like_status, not from the disliked field; like_status must be non-null or this
     * throws NullPointerException.
     */
    public boolean isDisliked() {
        return like_status.equals("dislike");
    }

    public boolean isForKids() {
        return forKids;
    }

    public long getPublishedDate() {
        return publishedDate;
    }

    /**
     * Derived from like_status, not from the liked field; a null like_status throws
     * NullPointerException.
     */
    public boolean isLiked() {
        return like_status.equals("like");
    }

    public String getUser() {
        return user;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    @Override
    public String getAuthor() {
        return user;
    }

    public List<MediaItem> getRelated() {
        return related;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setForKids(boolean forKids) {
        this.forKids = forKids;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public void setPublishedDate(long publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public void setRelated(List<MediaItem> related) {
        this.related = related;
    }

    /**
     * No-argument constructor used when building instances without a Parcel, as Jackson does.
     */
    public VideoDetail() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Write order here fixes the read order in VideoDetail(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.age);
        // The boolean is sent as one byte, 1 or 0, and is read back as readByte() != 0.
        dest.writeByte(this.forKids ? (byte) 1 : (byte) 0);
        dest.writeString(this.previewURL);
        dest.writeLong(this.publishedDate);
        dest.writeTypedList(this.related);
    }

    /**
     * Android reads this static field to rebuild VideoDetail objects, and arrays of them through
     * newArray, from a Parcel.
     */
    public static final Parcelable.Creator<VideoDetail> CREATOR = new Parcelable.Creator<VideoDetail>() {
        @Override
        public VideoDetail createFromParcel(Parcel source) {
            return new VideoDetail(source);
        }

        @Override
        public VideoDetail[] newArray(int size) {
            return new VideoDetail[size];
        }
    };
}
