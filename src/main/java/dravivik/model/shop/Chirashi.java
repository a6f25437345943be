/*
 * Serializable, mutable record of nine String properties and one primitive boolean. Each is read
 * and written through plain accessors with no validation or parsing.
 */
package dravivik.model.shop;

import java.io.Serializable;

public class Chirashi implements Serializable {
    private String contentId;
    private String contentURI;
    private String id;
    /**
     * All three publish times are kept as unparsed Strings. Ordering them or comparing them with
     * the current time requires parsing where they are used, and that code must cope with null and
     * unexpected formats.
     */
    private String publishDisplayTime;
    private String publishEndTime;
    private String publishStartTime;
    private String thumb;
    private String ticker;
    /**
     * Unlike the String fields, this primitive cannot be null; it reads false until
     * setTimeShowPermit is called.
     */
    private boolean timeShowPermit;
    private String title;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentURI() { return contentURI; }

    public void setContentURI(String contentURI) { this.contentURI = contentURI; }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishDisplayTime() {
        return publishDisplayTime;
    }

    public void setPublishDisplayTime(String publishDisplayTime) {
        this.publishDisplayTime = publishDisplayTime;
    }

    public String getPublishEndTime() {
        return publishEndTime;
    }

    public void setPublishEndTime(String publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public String getPublishStartTime() {
        return publishStartTime;
    }

    public void setPublishStartTime(String publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    /**
     * Uses the get prefix for a primitive boolean; JavaBeans introspection accepts this as well as
     * is.
     */
    public boolean getTimeShowPermit() {
        return timeShowPermit;
    }

    public void setTimeShowPermit(boolean timeShowPermit) {
        this.timeShowPermit = timeShowPermit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
