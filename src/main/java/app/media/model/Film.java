package app.media.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A film or a documentary, read from the "film" or "documentary" object of a detail response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Film extends StreamableMedia {
    private String casting;
    private String director;
    private int year;
    private int recommendedAge;

    public Film() {
    }

    protected Film(Parcel in) {
        super(in);
        casting = in.readString();
        director = in.readString();
        year = in.readInt();
        recommendedAge = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(casting);
        dest.writeString(director);
        dest.writeInt(year);
        dest.writeInt(recommendedAge);
    }

    public static final Creator<Film> CREATOR = new Creator<Film>() {
        @Override
        public Film createFromParcel(Parcel in) { return new Film(in); }

        @Override
        public Film[] newArray(int size) { return new Film[size]; }
    };

    /**
     * "films" or "docs", the path names of the two types.
     */
    @Override
    public String getLiteral() { return getType().toString(); }

    @Override
    public String getServerIP() { return getUserStorage().getIp(); }

    @Override
    public String getAuthor() { return null; }

    public String getCasting() { return casting; }
    public void setCasting(String casting) { this.casting = casting; }
    public String getDirector() { return director; }
    public void setDirector(String director) { this.director = director; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getRecommendedAge() { return recommendedAge; }
    public void setRecommendedAge(int recommendedAge) { this.recommendedAge = recommendedAge; }
}
