/*
 * Models a live stream that Jackson fills and that also crosses Android components as a
 * Parcelable. As MediaInfo it supplies the author, title and image URLs; the main image URL is
 * built from id rather than the thumbnail field. The parcel holds id, user, title, price, live,
 * plan, hls and thumbnail, but not comments, so comments is null after unparcelling. ChatMessage
 * is built separately from an org.json object.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.media.ElrirenApi;
import app.media.info.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties( ignoreUnknown=true )
public class Stream implements Parcelable, MediaInfo {

    public int id;
    public User user;
    /**
     * Defaults to empty, but unparcelling overwrites it with whatever string was written.
     */
    public String thumbnail = "";
    /**
     * Left out of the parcel.
     */
    public ArrayList<ChatMessage> comments;
    public String title;
    @JsonProperty("subscription_price")
    public double subscriptionPrice;
    public boolean live;
    public String plan, hls;

    public Stream() {}

    public Stream(Parcel in) {
        id = in.readInt();
        // User travels through Java serialization, so it must be Serializable for this to work.
        user = (User) in.readSerializable();
        title = in.readString();
        subscriptionPrice = in.readDouble();
        // Any non-zero byte reads back as true, matching the 1 or 0 written below.
        live = in.readByte() != 0;
        plan = in.readString();
        hls = in.readString();
        thumbnail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAuthor() { return user != null ? user.getName() : null; }

    public ArrayList<ChatMessage> getComments() { return comments; }

    public String getHls() { return hls; }

    public int getId() { return id; }

    @Override
    public String getMainImageURL() { return ElrirenApi.baseUrl + "streaming/" + id + "/thumbnail"; }

    public String getPlan() { return plan; }

    public double getSubscriptionPrice() { return subscriptionPrice; }

    public String getThumbnail() { return thumbnail; }

    @Override
    public String getTitle() { return title; }

    /**
     * Always STREAMING, whatever the field values are.
     */
    public MediaItem.MediaType getType() { return MediaItem.MediaType.STREAMING; }

    public User getUser() { return user; }

    @Override
    public String getUserImageURL() { return user != null? ElrirenApi.getAvatarUrl(user.getId()) : null; }

    public boolean isLive() { return live; }

    public void setComments(ArrayList<ChatMessage> comments) { this.comments = comments; }

    public void setHls(String hls) { this.hls = hls; }

    public void setId(int id) { this.id = id; }

    public void setLive(boolean live) { this.live = live; }

    public void setPlan(String plan) { this.plan = plan; }

    public void setSubscriptionPrice(double subscriptionPrice) { this.subscriptionPrice = subscriptionPrice; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public void setTitle(String title) { this.title = title; }

    public void setUser(User user) { this.user = user; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeSerializable(user);
        dest.writeString(title);
        dest.writeDouble(subscriptionPrice);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(plan);
        dest.writeString(hls);
        dest.writeString(thumbnail);
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };

    /**
     * One chat line built from org.json. It is not Parcelable, which is why comments is skipped in
     * the parcel.
     */
    public static class ChatMessage {
        public int userID;
        public String username;
        public String message;
        public long timestamp;
        public String role;

        /**
         * Each of the five keys is required, and a missing key or one of the wrong type throws
         * JSONException.
         */
        public ChatMessage(JSONObject chatMessage) throws JSONException {
            // The user id sits under the key "user", not "user_id".
            this.userID = chatMessage.getInt("user");
            this.username = chatMessage.getString("name");
            this.message = chatMessage.getString("message");
            this.timestamp = chatMessage.getLong("timestamp");
            this.role = chatMessage.getString("role");
        }

        public String getMessage() { return message; }

        public String getRole() { return role; }

        public long getTimestamp() { return timestamp; }

        public int getUserID() { return userID; }

        public String getUsername() { return username; }
    }
}
