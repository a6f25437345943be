/*
 * Plain data holder for badge state: four string keys for favourite mini-flyer, flyer and notice
 * content and for non-favourite notices, plus two flags saying whether to add the favourite badge
 * and the all-notices badge. No validation is done; strings stay null and flags stay false until a
 * setter runs.
 */
package dravivik.model.topbadge;

public class BadgeInfo {
    // お気に入りミニチラシを表すキー
    private String favMinichira;
    // お気に入りチラシを表すキー
    private String favChirashi;
    // お気に入りお知らせを表すキー
    private String favOshirase;
    // 非お気に入りお知らせを表すキー
    private String allOshirase;

    // バッジを付与するかどうか
    private boolean mShouldAddFavBadge;
    /**
     * Flag for the all-notices badge, kept apart from mShouldAddFavBadge so the two badges are set
     * independently; false until set.
     */
    private boolean mShouldAddAllOshiraseBadge;

    public String getFavMinichira() {
        return favMinichira;
    }

    public void setFavMinichira(String favMinichira) {
        this.favMinichira = favMinichira;
    }

    public String getFavChirashi() {
        return favChirashi;
    }

    public void setFavChirashi(String favChirashi) {
        this.favChirashi = favChirashi;
    }

    public String getFavOshirase() {
        return favOshirase;
    }

    public void setFavOshirase(String favOshirase) {
        this.favOshirase = favOshirase;
    }

    public String getAllOshirase() {
        return allOshirase;
    }

    public void setAllOshirase(String allOshirase) {
        this.allOshirase = allOshirase;
    }

    public boolean isShouldAddFavBadge() {
        return mShouldAddFavBadge;
    }

    public void setShouldAddFavBadge(final boolean bShouldAddFavBadge) {
        mShouldAddFavBadge = bShouldAddFavBadge;
    }

    public boolean isShouldAddAllOshiraseBadge() {
        return mShouldAddAllOshiraseBadge;
    }

    public void setShouldAddAllOshiraseBadge(final boolean bShouldAddAllOshiraseBadge) {
        mShouldAddAllOshiraseBadge = bShouldAddAllOshiraseBadge;
    }
}
