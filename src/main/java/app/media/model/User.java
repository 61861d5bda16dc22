/*
 * Jackson builds users from server JSON through the no-argument constructor and ignores unknown
 * keys. The two-argument constructor sets only id and name and leaves photo_path null. Besides the
 * constructors, setName is the only way to change a user.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A user as the server lists it: id, name and the full URL of the photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    private int id;
    private String name;
    private String photo_path;

    public User() {
    }

    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoto_path() { return photo_path; }
}
