/*
 * Pairs a section name with a list of MediaItems and carries both through a Parcel.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaSection implements Parcelable {
    private String sectionName;
    private List<MediaItem> mediaItems;

    public MediaSection(String sectionName, List<MediaItem> mediaItems) {
        this.sectionName = sectionName;
        // Keeps the caller's list itself, so changes made through either reference show in the
        // other.
        this.mediaItems = mediaItems;
    }

    protected MediaSection(Parcel in) {
        sectionName = in.readString();
        // Reads what writeTypedList wrote, rebuilding each item with MediaItem.CREATOR. A list
        // written as null comes back null; otherwise it comes back as a new ArrayList.
        mediaItems = in.createTypedArrayList(MediaItem.CREATOR);
    }

    public static final Creator<MediaSection> CREATOR = new Creator<MediaSection>() {
        @Override
        public MediaSection createFromParcel(Parcel in) {
            return new MediaSection(in);
        }

        @Override
        public MediaSection[] newArray(int size) {
            return new MediaSection[size];
        }
    };

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public String getSectionName() {
        return sectionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionName);
        dest.writeTypedList(mediaItems);
    }
}
