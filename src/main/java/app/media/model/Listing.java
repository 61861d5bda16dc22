/*
 * Holds one listing read by Jackson: its fee, video count, offered resolutions, reputation, owning
 * User and favorite flag. isSelected is a separate flag that starts false and is changed only
 * through setSelected.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON keys are ignored here as well, so only the declared fields are filled.
 */
@SuppressWarnings("ALL")
@JsonIgnoreProperties( ignoreUnknown=true )
public class Listing implements Serializable {

    public String id;
    public String name;
    public float fee;
    public int videosCount;
    /**
     * Has no default, so it stays null when the JSON omits the key.
     */
    public List<String> resolutions;
    public float reputation;
    public User owner;
    public boolean fav;

    /**
     * Not tied to any field in the data, and it defaults to false.
     */
    public boolean isSelected=false;

    public float getFee() { return fee; }
    public String getId() { return id; }
    public String getName() { return name; }
    public User getOwner() { return owner; }
    public float getReputation() { return reputation; }
    public List<String> getResolutions() { return resolutions; }
    public int getVideosCount() { return videosCount; }
    public boolean isFav() { return fav; }
    public boolean isSelected() { return isSelected; }

    public void setFav(boolean fav) { this.fav = fav; }
    public void setFee(float fee) { this.fee = fee; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setOwner(User owner) { this.owner = owner; }
    public void setReputation(float reputation) { this.reputation = reputation; }
    public void setResolutions(List<String> resolutions) { this.resolutions = resolutions; }
    public void setSelected(boolean selected) { isSelected = selected; }
    public void setVideosCount(int videosCount) { this.videosCount = videosCount; }
}
