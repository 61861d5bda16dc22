/*
 * Groups videos into stories, where each story is an inner list and the outer list keeps the
 * stories in order. The constructors make one story per video, one story per map entry in
 * insertion order, or adopt existing story lists. subPlayList returns a new playlist that holds a
 * slice of the stories.
 */
package app.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Playlist implements Serializable {

    public ArrayList<ArrayList<Video>> stories = new ArrayList<>();

    public Playlist(Video video) {
        ArrayList<Video> story = new ArrayList<>();
        story.add(video);
        stories.add(story);
    }

    public Playlist(ArrayList<Video> videos) {
        for (Video video : videos) {
            ArrayList<Video> story = new ArrayList<>();
            story.add(video);
            stories.add(story);
        }
    }

    /**
     * Iterating a LinkedHashMap keeps insertion order, and each value list becomes a story by
     * reference, not as a copy.
     */
    public Playlist(LinkedHashMap<String, ArrayList<Video>> map) {
        for (String key : map.keySet())
            stories.add(map.get(key));
    }

    /**
     * The inner lists are shared with the caller, but the outer list belongs to this playlist.
     */
    public Playlist(List<ArrayList<Video>> storyList) { stories.addAll(storyList); }

    public ArrayList<ArrayList<Video>> getStories() { return stories; }

    public Playlist subPlayList(int first, int last) {
        // first is inclusive and last exclusive, and values out of range throw
        // IndexOutOfBoundsException. The view is copied into the new playlist's own outer list.
        List<ArrayList<Video>> subStories = this.stories.subList(first, last);
        return new Playlist(subStories);
    }

    // Starts the playlist at the story that contains the given video
    public Playlist subPlayList(Video video) {
        int storyIndex = 0;
        for (ArrayList<Video> story: stories) {
            for (Video storyVideo: story) {
                // Compares by identity, not equals, so an equal copy of a video does not match. A
                // video found in the third story yields subPlayList(2, size); a video found
                // nowhere yields all the stories.
                if (storyVideo == video)
                    return subPlayList(storyIndex, stories.size());
            }
            storyIndex++;
        }
        return subPlayList(0, stories.size());
    }
}
