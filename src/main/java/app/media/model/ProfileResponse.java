/*
 * Jackson fills user and following from the profile response body and skips unknown keys.
 * setFollowing changes only this object, not the server, so the follow state can be updated
 * locally after the response is read.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of api/users/profile: the profile and whether the current user follows it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse {
    private UserProfile user;
    private boolean following;

    public UserProfile getUser() { return user; }
    public boolean isFollowing() { return following; }
    public void setFollowing(boolean following) { this.following = following; }
}
