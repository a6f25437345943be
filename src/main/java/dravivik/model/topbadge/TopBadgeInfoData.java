/*
 * Wrapper carrying a single BadgeInfo, which stays null until setBadgeInfo runs.
 */
package dravivik.model.topbadge;

public class TopBadgeInfoData {
    private BadgeInfo badgeInfo;

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }

    public void setBadgeInfo(BadgeInfo badgeInfo) {
        this.badgeInfo = badgeInfo;
    }
}
