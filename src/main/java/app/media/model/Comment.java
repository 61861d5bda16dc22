/*
 * Holds one comment as read from JSON by Jackson, with snake_case keys such as user_id and
 * is_owner_comment mapped onto camelCase fields. Besides the fields filled from JSON, it carries
 * isParent, isExpanded and subComments, which start out as a parent, collapsed and with an empty
 * reply list. Nothing here links them to the answers count, so callers must keep the two
 * consistent themselves.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keys with no matching member are skipped, so extra server fields do not make deserialization
 * fail.
 */
@JsonIgnoreProperties( ignoreUnknown=true )
public class Comment implements Serializable {

    public int id;
    @JsonProperty("user_id")
    public int userID;
    @JsonProperty("user_name")
    public String username;
    public String content;
    public long timestamp;
    public int likes;
    public int dislikes;
    /**
     * A plain count taken from the data; it is not derived from subComments.size(), and nothing
     * here updates one when the other changes.
     */
    public int answers;
    @JsonProperty("is_owner_comment")
    public boolean isOwnerComment;
    public boolean favorite;
    public boolean edited;
    public boolean fixed;
    @JsonProperty("video_owner")
    public String videoOwner;

    /**
     * Every new instance counts as a parent; a reply has to be marked through setParent(false).
     */
    public boolean isParent=true;
    public boolean isExpanded=false;
    /**
     * Starts as an empty list, so getSubComments is non-null until setSubComments replaces it.
     */
    public List<Comment> subComments  = new ArrayList<>();

    public int getAnswers() { return answers; }

    public String getContent() { return content; }

    public int getDislikes() { return dislikes; }

    public int getId() { return id; }

    public int getLikes() { return likes; }

    public List<Comment> getSubComments() { return subComments; }

    public long getTimestamp() { return timestamp; }

    public int getUserID() { return userID; }

    public String getUsername() { return username; }

    public String getVideoOwner() { return videoOwner; }

    public boolean isEdited() { return edited; }

    public boolean isExpanded() { return isExpanded; }

    public boolean isFavorite() { return favorite; }

    public boolean isFixed() { return fixed; }

    public boolean isOwnerComment() { return isOwnerComment; }

    public boolean isParent() { return isParent; }

    public void setAnswers(int answers) { this.answers = answers; }

    public void setContent(String content) { this.content = content; }

    public void setDislikes(int dislikes) { this.dislikes = dislikes; }

    public void setEdited(boolean edited) { this.edited = edited; }

    public void setExpanded(boolean expanded) { isExpanded = expanded; }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public void setFixed(boolean fixed) { this.fixed = fixed; }

    public void setId(int id) { this.id = id; }

    public void setLikes(int likes) { this.likes = likes; }

    public void setOwnerComment(boolean ownerComment) { isOwnerComment = ownerComment; }

    public void setParent(boolean parent) { isParent = parent; }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public void setSubComments(List<Comment> subComments) { this.subComments = subComments; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setUserID(int userID) { this.userID = userID; }

    public void setUsername(String username) { this.username = username; }

    public void setVideoOwner(String videoOwner) { this.videoOwner = videoOwner; }
}
