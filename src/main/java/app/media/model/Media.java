/*
 * Base type for the detail objects: Jackson fills the fields from JSON, and Parcelable support
 * lets a Media travel between screens. The Parcel constructor and writeToParcel must list the
 * fields in the same order. A field added to one must be added to the other at the same position.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Detail object of a video, film, documentary, series or chapter, as built by MediaDetailFactory.
 * Subclasses parcel their own fields after these.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Media implements Parcelable {
    private String id;
    private MediaItem.MediaType type;
    private String title;
    private String description;
    private String thumbnail;
    private String created;
    private float price;
    private boolean bought;
    private boolean fav;

    /**
     * Called by the no-argument constructors of subclasses, which Jackson uses to create
     * instances.
     */
    public Media() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes. A mismatch shifts every later value.
     */
    protected Media(Parcel in) {
        id = in.readString();
        String typeName = in.readString();
        // The type travels as its enum name. Null stays null, and a name not in MediaType throws
        // IllegalArgumentException.
        type = typeName == null ? null : MediaItem.MediaType.valueOf(typeName);
        title = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        created = in.readString();
        price = in.readFloat();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        bought = in.readByte() != 0;
        fav = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumbnail);
        dest.writeString(created);
        dest.writeFloat(price);
        dest.writeByte(bought ? (byte) 1 : (byte) 0);
        dest.writeByte(fav ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The path segment of this kind of media in the server's URLs, e.g. "videos".
     */
    public abstract String getLiteral();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public MediaItem.MediaType getType() { return type; }
    public void setType(MediaItem.MediaType type) { this.type = type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getCreated() { return created; }
    public float getPrice() { return price; }
    public boolean isBought() { return bought; }
    public void setBought(boolean bought) { this.bought = bought; }
    public boolean isFav() { return fav; }
    public void setFav(boolean fav) { this.fav = fav; }

    /**
     * The HLS routes of a media: resolution to playlist URL, and the resolutions in order.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MediaStreams {
        private List<String> resolutions;
        private Map<String, String> routes;

        /**
         * The getter name differs from the field, so Jackson writes this property as
         * "resolutionsArray", while setResolutions reads "resolutions".
         */
        public List<String> getResolutionsArray() { return resolutions; }
        public void setResolutions(List<String> resolutions) { this.resolutions = resolutions; }
        public Map<String, String> getRoutes() { return routes; }
    }
}
