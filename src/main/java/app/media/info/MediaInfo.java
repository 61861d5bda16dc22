/*
 * Read-only accessors for a cell's title, author and two image URLs.
 */
package app.media.info;

/**
 * What a list cell shows of an item: MediaItem and Stream.
 */
public interface MediaInfo {
    String getTitle();

    String getAuthor();

    String getMainImageURL();

    String getUserImageURL();
}
