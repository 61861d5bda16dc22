/*
 * Extends User with profile text, the profile video, description, website and favorite quotes,
 * mapped from snake_case keys where needed. Each starts as an empty string, so a key missing from
 * the JSON leaves "" rather than null.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown=true )
public class UserProfile extends User implements Serializable {

    /**
     * Filled from the key profile_video.
     */
    @JsonProperty("profile_video")
    public String profileVideo = "";
    public String description = "";
    public String website = "";
    /**
     * Filled from the key favorite_quotes.
     */
    @JsonProperty("favorite_quotes")
    public String favoriteQuotes = "";

    public String getDescription() { return description; }
    public String getFavoriteQuotes() { return favoriteQuotes; }
    public String getProfileVideo() { return profileVideo; }
    public String getWebsite() { return website; }

    public void setDescription(String description) { this.description = description; }
    public void setFavoriteQuotes(String favoriteQuotes) { this.favoriteQuotes = favoriteQuotes; }
    public void setProfileVideo(String profileVideo) { this.profileVideo = profileVideo; }
    public void setWebsite(String website) { this.website = website; }
}
