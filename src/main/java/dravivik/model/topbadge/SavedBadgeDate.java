/*
 * Holds two comparison date strings, one for favourites and one for all notices, kept as raw text
 * with no parsing or format check; both are null until set.
 */
package dravivik.model.topbadge;

public class SavedBadgeDate {
    private String mCompareFavDateStr;
    private String mCompareAllOshiraseDateStr;

    public String getCompareFavDateStr() {
        return mCompareFavDateStr;
    }

    public void setCompareFavDateStr(String compareFavDateStr) {
        mCompareFavDateStr = compareFavDateStr;
    }

    public String getCompareAllOshiraseDateStr() {
        return mCompareAllOshiraseDateStr;
    }

    public void setCompareAllOshiraseDateStr(String compareAllOshiraseDateStr) {
        mCompareAllOshiraseDateStr = compareAllOshiraseDateStr;
    }
}
