/*
 * Holds one video, which Jackson fills or which is rebuilt from an Android Parcel; it is also
 * Serializable. The fields keep snake_case names, and @JsonSetter ties several JSON keys to the
 * camelCase setters. writeToParcel and the Parcel constructor handle the same thirteen values in
 * the same order, with booleans stored as single bytes.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;

public class Video implements Parcelable, Serializable {

    public int id;
    public int user_id;
    public String user_name;
    public String video_path;
    public boolean is_owner;
    public String format;
    public String duration;
    public int fav_count;
    public String image_path;
    public boolean viewed;
    public boolean favorite;
    public int views;
    public String timestamp;

    public Video() { }

    /**
     * A rebuilt Video is a new object, so Playlist.subPlayList, which compares by identity, will
     * not match it against the instance it came from.
     */
    public Video(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        user_name = in.readString();
        video_path = in.readString();
        // Any non-zero byte reads back as true; 1 or 0 is what writeToParcel writes.
        is_owner = in.readByte() != 0;
        format = in.readString();
        duration = in.readString();
        fav_count = in.readInt();
        image_path = in.readString();
        // viewed comes before favorite; if the two were swapped on one side only, their values
        // would trade places.
        viewed = in.readByte() != 0;
        favorite = in.readByte() != 0;
        views = in.readInt();
        timestamp = in.readString();
    }

    /**
     * The getters use camelCase names over the snake_case fields.
     */
    public int getID() { return id; }
    public int getUserID() { return user_id; }
    public String getUsername() { return user_name; }
    public String getVideoPath() { return video_path; }
    public int getFavCount() { return fav_count; }
    public String getTimestamp() { return timestamp; }
    public String getFormat() { return format; }
    public String getImagePath() { return image_path; }
    public String getDuration() { return duration; }
    public int getViews() { return views; }

    public boolean isOwner() { return is_owner; }
    public boolean isViewed() { return viewed; }
    public boolean isFavorite() { return favorite; }

    public void setID( int id ) { this.id = id; }
    /**
     * Binds the user_id key to this setter, so deserialization goes through it.
     */
    @JsonSetter("user_id")
    public void setUserID( int userId ) { this.user_id = userId; }
    @JsonSetter("video_path")
    public void setVideoPath( String videoPath ) { this.video_path = videoPath; }
    @JsonSetter("image_path")
    public void setImagePath( String imagePath ) { this.image_path = imagePath; }
    @JsonSetter("user_name")
    public void setUsername( String username ) { this.user_name = username; }
    public void setTimestamp( String timestamp ) { this.timestamp = timestamp; }
    public void setDuration( String duration ) { this.duration = duration; }
    public void setFormat( String format ) { this.format = format; }
    @JsonSetter("fav_count")
    public void setFavCount( int count ) { this.fav_count = count; }
    public void setViews( int views ) { this.views = views; }

    @JsonSetter("is_owner")
    public void setIsOwner( boolean isOwner ) { this.is_owner = isOwner; }
    /**
     * Binds the key viewed to setIsViewed.
     */
    @JsonSetter("viewed")
    public void setIsViewed( boolean viewed ) { this.viewed = viewed; }
    public void setFavorite( boolean favorite ) { this.favorite = favorite; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read sequence in Video(Parcel) field for field.
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeString(user_name);
        dest.writeString(video_path);
        dest.writeByte((byte) (is_owner ? 1 : 0));
        dest.writeString(format);
        dest.writeString(duration);
        dest.writeInt(fav_count);
        dest.writeString(image_path);
        dest.writeByte((byte) (viewed ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(views);
        dest.writeString(timestamp);
    }

    /**
     * The Parcelable machinery uses this to rebuild Video instances and arrays.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
