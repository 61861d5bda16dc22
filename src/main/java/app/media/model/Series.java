/*
 * Extends Media with a season list, a season count, a recommended age and a year, and is filled by
 * Jackson or rebuilt from a Parcel. Media's own fields are written to and read from the parcel
 * first, then recommendedAge, nSeasons, year and the seasons, so the constructor and writeToParcel
 * must keep the same order. boughtSeasons is not parcelled.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties( ignoreUnknown=true )
public class Series extends Media implements Parcelable {

    @JsonProperty("seasons")
    public List<Season> seasonList;
    public int boughtSeasons;
    public int nSeasons;
    public int recommendedAge;
    public int year;

    public Series() { }

    public Series(Parcel in) {
        // Media's data must be read first because writeToParcel writes it first.
        super(in);
        recommendedAge = in.readInt();
        nSeasons = in.readInt();
        year = in.readInt();
        // Rebuilds each Season through its CREATOR, matching writeTypedList below.
        seasonList = in.createTypedArrayList(Season.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the contract the Parcel constructor reads back.
        super.writeToParcel(dest, flags);
        dest.writeInt(recommendedAge);
        dest.writeInt(nSeasons);
        dest.writeInt(year);
        dest.writeTypedList(seasonList);
    }

    public int getBoughtSeasons() { return boughtSeasons; }

    @Override
    public String getLiteral() { return "series"; }

    public int getRecommendedAge() { return recommendedAge; }

    public List<Season> getSeasonList() { return seasonList; }

    public int getYear() { return year; }

    @Override
    public boolean isBought() {
        // Returns false at the first season that is not bought. An empty list returns true, and a
        // null seasonList throws NullPointerException.
        for (Season season: seasonList) {
            if (!season.isBought())
                  return false;
        }
        return true;
    }

    public void setBoughtSeasons(int boughtSeasons) { this.boughtSeasons = boughtSeasons; }

    public void setRecommendedAge(int recommendedAge) { this.recommendedAge = recommendedAge; }

    public void setSeasonList(List<Season> seasonList) { this.seasonList = seasonList; }

    public void setYear(int year) { this.year = year; }

    public int getnSeasons() {
        // Counts the seasons in the list and ignores the nSeasons field, so a field value of 5
        // with three listed seasons gives 3.
        return seasonList.size();
    }

    public void setnSeasons(int nSeasons) { this.nSeasons = nSeasons; }

    /**
     * The Parcelable machinery uses this to rebuild Series instances and arrays.
     */
    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) { return new Series(in); }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };
}
