package dravivik.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable campaign record holding a publish start time, an info URL and a last-modified time,
 * ordered so that newer campaigns come first.
 */
public class Campaign implements Serializable, Comparable<Campaign> {

    private static final long serialVersionUID = 7264601362226346048L;

    private Date publishStartTime;
    private String campaignInfoUrl;
    private Date lastModified;

    /**
     * @return the publishStartTime
     */
    public Date getPublishStartTime() {
        return publishStartTime;
    }

    public void setPublishStartTime(final Date publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public String getCampaignInfoUrl() {
        return campaignInfoUrl;
    }

    public void setCampaignInfoUrl(final String campaignInfoUrl) {
        this.campaignInfoUrl = campaignInfoUrl;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(final Date lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(final Campaign another) {
        // Both campaigns need a non-null publish start time. Later times sort first: with start
        // times of 2000 ms and 1000 ms, the first gives -1 and sorts ahead.
        final long leftTime = getPublishStartTime().getTime();
        final long rightTime = another.getPublishStartTime().getTime();
        if (leftTime > rightTime) {
            return -1;
        } else if (leftTime < rightTime) {
            return 1;
        } else {
            return 0;
        }
    }
}
