/*
 * Models one season of a series as read from JSON: its number, title, description, price, purchase
 * flag and chapter list. It is Parcelable together with its chapters. The nested SeasonChapter is
 * a StreamableMedia that defaults its type to SERIE_CHAPTER and parcels exactly as its parent
 * does. Season's parcel therefore embeds each chapter through SeasonChapter.CREATOR.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Season implements Parcelable {
    private String id;
    private int seasonNumber;
    private String title;
    private String description;
    private float price;
    /**
     * The JSON key can_watch fills bought and the key chapters fills chapterList; any other
     * unknown keys are skipped.
     */
    @JsonProperty("can_watch")
    private boolean bought;
    @JsonProperty("chapters")
    private List<SeasonChapter> chapterList;

    public Season() {
    }

    protected Season(Parcel in) {
        id = in.readString();
        seasonNumber = in.readInt();
        title = in.readString();
        description = in.readString();
        price = in.readFloat();
        bought = in.readByte() != 0;
        // Pairs with writeTypedList in writeToParcel. Each chapter is rebuilt with
        // SeasonChapter.CREATOR, and a list written as null stays null.
        chapterList = in.createTypedArrayList(SeasonChapter.CREATOR);
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public void setChapterList(List<SeasonChapter> chapterList) {
        this.chapterList = chapterList;
    }

    public List<SeasonChapter> getChapterList() {
        return this.chapterList;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBought() {
        return bought;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(seasonNumber);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeFloat(price);
        dest.writeByte((byte) (bought ? 1 : 0));
        dest.writeTypedList(chapterList);
    }

    /**
     * Static nested, so Jackson and the Parcel CREATOR can create it without a Season instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SeasonChapter extends StreamableMedia implements Parcelable {
        public SeasonChapter() {
            super();
            // Sets SERIE_CHAPTER right after construction, so a chapter has that type unless
            // something sets another later.
            setType(MediaItem.MediaType.SERIE_CHAPTER);
        }

        protected SeasonChapter(Parcel in) {
            // The parcel layout is entirely StreamableMedia's; this class adds no fields of its
            // own.
            super(in);
        }

        public static final Creator<SeasonChapter> CREATOR = new Creator<SeasonChapter>() {
            @Override
            public SeasonChapter createFromParcel(Parcel in) {
                return new SeasonChapter(in);
            }

            @Override
            public SeasonChapter[] newArray(int size) {
                return new SeasonChapter[size];
            }
        };

        @Override
        public String getLiteral() {
            return "chapters";
        }

        @Override
        public String getServerIP() {
            // Needs userStorage to be set, either from the JSON key user_storage or
            // storage_server, or through setUserStorage. If it is null, this throws
            // NullPointerException.
            return getUserStorage().getIp();
        }

        @Override
        public String getAuthor() {
            // Chapters report no author.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes nothing extra, which keeps the layout that the Parcel constructor reads.
            super.writeToParcel(dest, flags);
        }
    }
}
