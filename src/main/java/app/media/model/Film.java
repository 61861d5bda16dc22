/*
 * Media subclass mapped by Jackson that adds cast, director, year and a recommended age. JSON
 * fields with no matching property are skipped.
 */
package app.media.model;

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

    /**
     * "films" or "docs", the path names of the two types.
     */
    @Override
    public String getLiteral() { return getType().toString(); }

    /**
     * Needs getUserStorage() to be non-null, or this throws NullPointerException.
     */
    @Override
    public String getServerIP() { return getUserStorage().getIp(); }

    /**
     * Films carry no author, so callers get null.
     */
    @Override
    public String getAuthor() { return null; }

    public String getCasting() { return casting; }
    public String getDirector() { return director; }
    public int getYear() { return year; }
    public int getRecommendedAge() { return recommendedAge; }
}
