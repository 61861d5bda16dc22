/*
 * Describes one media entry as shown in lists. Jackson fills it from JSON, skipping unknown keys
 * and accepting aliases for the id and type keys; it can also be built from a detailed Media with
 * placeholder values. It is Parcelable so it can travel between Android components, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The nested MediaType
 * enum maps JSON type names to constants and, through toString, gives the path segment used to
 * build links.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.media.ElrirenApi;
import app.media.info.MediaInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaItem implements Parcelable, MediaInfo {

    /**
     * Accepts "media_id" or "id" in JSON, as well as the field's own name.
     */
    @JsonAlias({"media_id", "id"})
    private String id;
    /**
     * Read from "media_type" or "mediaType"; the string is matched against the JsonProperty names
     * on MediaType.
     */
    @JsonAlias({"media_type", "mediaType"})
    private MediaType type;
    private String title;
    private String description;
    private String link;
    private String thumbnail;
    private String poster;
    private String background;
    /**
     * Boolean wrappers allow a third, null state, and writeToParcel encodes them as bytes so that
     * state survives.
     */
    private Boolean has_preview;
    private String preview;
    private Boolean live;
    private Boolean watched;
    private double watch_percent;
    private double duration;
    private String durationStr;
    private String author;
    private int authorId;
    private String date;
    private int views;
    private int seasons;

    public MediaItem() {
    }

    /**
     * Must read in writeToParcel's order. poster is neither written nor read, so it is null after
     * unparcelling.
     */
    protected MediaItem(Parcel in) {
        id = in.readString();
        // The type was written with name(), so valueOf receives the constant name and not the
        // toString path segment.
        type = MediaType.valueOf(in.readString());
        title = in.readString();
        description = in.readString();
        link = in.readString();
        thumbnail = in.readString();
        background = in.readString();
        byte tmpHas_preview = in.readByte();
        // Byte 0 means null, 1 means true, and any other value (2 is what gets written) means
        // false.
        has_preview = tmpHas_preview == 0 ? null : tmpHas_preview == 1;
        preview = in.readString();
        byte tmpLive = in.readByte();
        live = tmpLive == 0 ? null : tmpLive == 1;
        byte tmpWatched = in.readByte();
        watched = tmpWatched == 0 ? null : tmpWatched == 1;
        watch_percent = in.readDouble();
        duration = in.readDouble();
        durationStr = in.readString();
        author = in.readString();
        authorId = in.readInt();
        date = in.readString();
        views = in.readInt();
        seasons = in.readInt();
    }

    /**
     * Copies the shared fields from a detailed Media. Fields that Media lacks get placeholders: -1
     * for authorId, views and seasons, empty strings, and false for live and watched.
     */
    public MediaItem(Media media) {
        this.id = media.getId();
        this.type = media.getType();
        this.title = media.getTitle();
        this.description = media.getDescription();
        // The link is a slash, the path segment, a slash and the id; a FILM with id "42" gives
        // "/films/42". media.getType() must be non-null here.
        this.link = "/" + media.getType().toString() + "/" + media.getId();
        this.thumbnail = media.getThumbnail();
        this.has_preview = true;
        this.preview = "";
        this.live = this.watched = false;
        this.watch_percent = 0;
        this.duration = 0;
        this.durationStr = "";
        this.author = "";
        this.authorId = -1;
        // The date string is String.valueOf of whatever getCreated returns.
        this.date = String.valueOf(media.getCreated());
        this.views = -1;
        this.seasons = -1;
    }

    /**
     * Constants without JsonProperty (the two season types) are matched by their constant names.
     * OTHER is used for unknown strings only when the mapper has Jackson's
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature enabled.
     */
    public enum MediaType {
        @JsonProperty(value = "video")
        VIDEO,
        @JsonProperty(value = "streaming_channel")
        STREAMING,
        @JsonProperty(value = "film")
        FILM,
        @JsonProperty(value = "documentary_serie")
        DOCUMENTARY_SERIE,
        @JsonProperty(value = "documentary")
        DOCUMENTARY,
        @JsonProperty(value = "serie")
        SERIE,
        SERIE_SEASON,
        @JsonProperty(value = "serie_chapter")
        SERIE_CHAPTER,
        @JsonProperty(value = "documentary_serie_chapter")
        DOCUMENTARY_SERIE_CHAPTER,
        DOCUMENTARY_SERIE_SEASON,
        @JsonProperty(value = "user")
        USER,
        @JsonEnumDefaultValue
        OTHER;

        @Override
        public String toString() {
            //names used in link paths; some differ from the JSON names
            switch (this) {
                case VIDEO:
                    return "videos";
                case STREAMING:
                    return "streamings";
                case FILM:
                    return "films";
                case DOCUMENTARY:
                    return "docs";
                case DOCUMENTARY_SERIE:
                    return "sdocs";
                case SERIE:
                    return "series";
                case DOCUMENTARY_SERIE_CHAPTER:
                    return "documentary_serie_chapter";
                case SERIE_CHAPTER:
                    return "serie_chapter";
                case USER:
                    return "user";
                case OTHER:
                    return "other";
                // Reached only by SERIE_SEASON and DOCUMENTARY_SERIE_SEASON, which have no path
                // segment.
                default:
                    return "";
            }
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MediaType getType() {
        return this.type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPoster() {
        return this.poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getBackground() {
        return this.background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Boolean getHas_preview() {
        return this.has_preview;
    }

    public String getPreview() {
        return this.preview;
    }

    public Boolean getLive() {
        return this.live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    public Boolean getWatched() {
        return this.watched;
    }

    public void setWatched(Boolean watched) {
        this.watched = watched;
    }

    public double getWatch_percent() {
        return this.watch_percent;
    }

    public void setWatch_percent(double watchPercent) {
        this.watch_percent = watchPercent;

    }

    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return this.durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getViews() {
        return this.views;
    }

    public void setSeasons(int seasons) {
        this.seasons = seasons;
    }

    public int getSeasons() {
        return this.seasons;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setHas_preview(Boolean hasPreview) {
        this.has_preview = hasPreview;
    }

    @Override
    public String getMainImageURL() {
        // Drops the thumbnail's first character and appends the rest to the base URL, so
        // "/img/a.jpg" becomes baseUrl + "img/a.jpg". A null thumbnail throws
        // NullPointerException, and an empty one throws StringIndexOutOfBoundsException.
        return ElrirenApi.baseUrl + getThumbnail().substring(1);
    }

    @Override
    public String getUserImageURL() {
        // Items built from a Media carry authorId -1, and that value is passed through unchanged.
        return ElrirenApi.getAvatarUrl(getAuthorId());
    }

    /**
     * Android calls this to rebuild items from a Parcel; MediaSection also uses it for its typed
     * list.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Uses name() rather than toString() because the reader's valueOf needs the constant name.
        // type must be non-null at this point.
        dest.writeString(type.name());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeString(thumbnail);
        dest.writeString(background);
        // null is written as 0, true as 1 and false as 2, matching the reader.
        dest.writeByte((byte) (has_preview == null ? 0 : has_preview ? 1 : 2));
        dest.writeString(preview);
        dest.writeByte((byte) (live == null ? 0 : live ? 1 : 2));
        dest.writeByte((byte) (watched == null ? 0 : watched ? 1 : 2));
        dest.writeDouble(watch_percent);
        dest.writeDouble(duration);
        dest.writeString(durationStr);
        dest.writeString(author);
        dest.writeInt(authorId);
        dest.writeString(date);
        dest.writeInt(views);
        dest.writeInt(seasons);
    }
}
