/*
 * Serializable, mutable record of thirteen String properties with plain accessors. It also has one
 * derived getter, getMinichiraImageUrl, which builds an image URL from whichever of the large or
 * small image URLs is set.
 */
package dravivik.model.minichira;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * members changes it, and previously serialized instances can then no longer be read back.
 */
public class Minichira implements Serializable {

    private String miniId;
    private String miniUrl;
    private String miniCategory;
    private String title;
    private String pubDate;
    private String minichiraImageSmallUrl;
    private String minichiraImageLargeUrl;
    private String description;
    private String niceManager;
    private String facebookUrl;
    private String tweetUrl;
    private String mixiUrl;
    private String imageLinkUrl;

    public String getMiniId() {
        return miniId;
    }
    public void setMiniId(String miniId) {
        this.miniId = miniId;
    }

    public String getMiniUrl() {
        return miniUrl;
    }
    public void setMiniUrl(String miniUrl) {
        this.miniUrl = miniUrl;
    }

    public String getMiniCategory() {
        return miniCategory;
    }
    public void setMiniCategory(String miniCategory) {
        this.miniCategory = miniCategory;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getMinichiraImageSmallUrl() {
        return minichiraImageSmallUrl;
    }
    public void setMinichiraImageSmallUrl(String minichiraImageSmallUrl) {
        this.minichiraImageSmallUrl = minichiraImageSmallUrl;
    }

    public String getMinichiraImageLargeUrl() {
        return minichiraImageLargeUrl;
    }
    public void setMinichiraImageLargeUrl(String minichiraImageLargeUrl) {
        this.minichiraImageLargeUrl = minichiraImageLargeUrl;
    }

    /**
     * Uses the large URL whenever it is non-null, even if it is empty, and falls back to the small
     * URL only when the large one is null. If both are null it returns an empty string rather than
     * null.
     */
    public String getMinichiraImageUrl() {
        if(getMinichiraImageLargeUrl() != null) {
            // String.replace removes every occurrence of the literal, not just a suffix, so
            // "a-large/b-large.jpg" becomes "a/b.jpg". A URL without "-large" comes back
            // unchanged.
            return getMinichiraImageLargeUrl().replace("-large", "");
        }
        else if(getMinichiraImageSmallUrl() != null) {
            // Same rule for the small URL, for example "img-small.png" yields "img.png".
            return getMinichiraImageSmallUrl().replace("-small", "");
        }
        else {
            return "";
        }
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getNiceManager() {
        return niceManager;
    }
    public void setNiceManager(String niceManager) {
        this.niceManager = niceManager;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }
    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTweetUrl() {
        return tweetUrl;
    }
    public void setTweetUrl(String tweetUrl) {
        this.tweetUrl = tweetUrl;
    }

    public String getMixiUrl() {
        return mixiUrl;
    }
    public void setMixiUrl(String mixiUrl) {
        this.mixiUrl = mixiUrl;
    }

    public String getImageLinkUrl() {
        return imageLinkUrl;
    }
    public void setImageLinkUrl(String imageLinkUrl) {
        this.imageLinkUrl = imageLinkUrl;
    }
}
