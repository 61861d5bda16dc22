/*
 * Turns a detail response into a typed Media object. The media type picks the nested JSON key and
 * the Jackson target class. Fields that sit beside that nested object (thumbnail, can_watch, and
 * for streamable media fav and start_time) are then laid over it. Parse or lookup errors are
 * printed, and whatever was built up to that point is returned.
 */
package app.media.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaDetailFactory {

    public static Media createMediaDetail(JSONObject data, MediaItem.MediaType mediaType) {
        Media media = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            switch (mediaType) {
                case VIDEO:
                    media = mapper.readValue(data.getJSONObject("video").toString(), VideoDetail.class);
                    // para like status
                    ((VideoDetail) media).setLike_status(data.getString("like_status"));
                    break;
                case FILM:
                    media = mapper.readValue(data.getJSONObject("film").toString(), Film.class);
                    break;
                case SERIE_CHAPTER:
                case DOCUMENTARY_SERIE_CHAPTER:
                    // no detail object is read for chapters
                    break;
                case SERIE:
                    media = mapper.readValue(data.getJSONObject("serie").toString(), Series.class);
                    break;
                case DOCUMENTARY_SERIE:
                    media = mapper.readValue(data.getJSONObject("serie").toString(), Series.class);
                    break;
                case DOCUMENTARY:
                    media = mapper.readValue(data.getJSONObject("documentary").toString(), Film.class);
                    break;
            }
            // Chapter types, and every type without a case (streaming, the season types, user,
            // other), leave media null and return here.
            if (media == null) return null;
            media.setType(mediaType);
            if (data.has("Thumbnail")) media.setThumbnail(data.getString("Thumbnail"));
            // Bought stays true if the parsed object already said so; otherwise it follows
            // can_watch, and a missing key counts as false.
            media.setBought(media.isBought() || (data.has("can_watch") && data.getBoolean("can_watch")));

            // fav and start_time must be present. A missing key throws JSONException, which is
            // caught below, and the object is returned with those fields left at their defaults.
            if (media instanceof StreamableMedia) {
                media.setFav(data.getBoolean("fav"));
                ((StreamableMedia) media).setStartTime(data.getLong("start_time"));
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return media;
    }
}
