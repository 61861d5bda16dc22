/*
 * Holds the settings of one stream as read by Jackson: RTMP URL and key, category, plan,
 * subscription price, title, live type and the live and hosting flags. Snake_case keys are mapped
 * onto shorter field names. There is no logic beyond field access.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties( ignoreUnknown=true )
public class StreamSettings {

    public String category;
    public int id;
    /**
     * The JSON key rtmp_key fills key.
     */
    @JsonProperty("rtmp_key")
    public String key;
    public boolean live;
    /**
     * Stored as plain text, and no values are checked here.
     */
    @JsonProperty("live_type")
    public String liveType;
    public String plan;
    /**
     * Mapped into an int, while Stream reads the same key into a double.
     */
    @JsonProperty("subscription_price")
    public int subPrice;
    public String title;
    /**
     * The JSON key rtmp_url fills url, which is used with key above.
     */
    @JsonProperty("rtmp_url")
    public String url;
    public boolean hosting;

    /**
     * A no-argument constructor lets Jackson create the object before it sets the fields.
     */
    public StreamSettings() { }

    public String getCategory() { return category; }

    public int getId() { return id; }

    public String getKey() { return key; }

    public String getLiveType() { return liveType; }

    public String getPlan() { return plan; }

    public int getSubPrice() { return subPrice; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }

    public boolean isHosting() { return hosting; }

    public boolean isLive() { return live; }

    public void setCategory(String category) { this.category = category; }

    public void setHosting(boolean hosting) { this.hosting = hosting; }

    public void setId(int id) { this.id = id; }

    public void setKey(String key) { this.key = key; }

    public void setLive(boolean live) { this.live = live; }

    public void setLiveType(String liveType) { this.liveType = liveType; }

    public void setPlan(String plan) { this.plan = plan; }

    public void setSubPrice(int subPrice) { this.subPrice = subPrice; }

    public void setTitle(String title) { this.title = title; }

    public void setUrl(String url) { this.url = url; }
}
