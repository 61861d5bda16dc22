/*
 * Holds one static current session wrapping a User. init replaces it and delete clears it, so
 * getInstance returns null before init or after delete, and getId needs a prior init.
 */
package app.media.model;

/**
 * The logged-in user, set after login and removed on logout.
 */
public class Session {
    private static Session instance;

    private final User user;

    private Session(User user) {
        this.user = user;
    }

    public static void init(User user) { instance = new Session(user); }
    public static Session getInstance() { return instance; }
    public static void delete() { instance = null; }

    public int getId() { return user.getId(); }
}
