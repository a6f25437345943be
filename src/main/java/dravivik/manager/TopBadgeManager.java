/*
 * Decides which top-screen badges to show by comparing date strings from the API with those saved
 * in preferences, and builds JavaScript calls that add or remove them. Dates are compared as plain
 * strings, so they order correctly only in a fixed-width format such as "yyyy/MM/dd HH:mm:ss",
 * which the save paths write. compareTopBadgeApi sets flags on the BadgeInfo and returns an
 * updated SavedBadgeDate without storing it; the saveFavDate and saveAllOshiraseDate overloads
 * that take it persist one field each. The other save methods each read the stored object, change
 * one field and write it back.
 */
package dravivik.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dravivik.diff.DiffTop;
import dravivik.model.topbadge.BadgeInfo;
import dravivik.model.topbadge.SavedBadgeDate;
import dravivik.util.AspPreferences;
import dravivik.util.CollectionUtil;
import dravivik.util.DateUtils;
import dravivik.util.Logger;

public class TopBadgeManager {

    public static SavedBadgeDate compareTopBadgeApi(BadgeInfo info) {
        if (info == null) {
            // A null info gives null, so callers must check before saving.
            return null;
        }

        SavedBadgeDate savedDate = AspPreferences.getTopBadgeDate();
        if (savedDate == null) {
            // When nothing is stored yet, both saved fields start empty, so any API date counts as
            // new.
            savedDate = new SavedBadgeDate();
        }

        String apiAllOshiraseDateStr = savedDate.getCompareAllOshiraseDateStr();
        String mostRecentAllOshiraseDateStr = getMostRecentDateStr(apiAllOshiraseDateStr, info.getAllOshirase());
        Logger.debug("allOshirase saved:" + savedDate.getCompareAllOshiraseDateStr() + " mostResent:" + mostRecentAllOshiraseDateStr);

        // The saved value wins ties, so the badge is set only when an API date is strictly newer
        // than the saved one.
        if (!TextUtils.isEmpty(mostRecentAllOshiraseDateStr) && !mostRecentAllOshiraseDateStr.equals(savedDate.getCompareAllOshiraseDateStr())) {
            savedDate.setCompareAllOshiraseDateStr(mostRecentAllOshiraseDateStr);
            info.setShouldAddAllOshiraseBadge(true);
        }

        String apifavOshiraseDateStr = savedDate.getCompareFavDateStr();
        // Folds chirashi, oshirase and minichira into one newest value, so a newer date in any of
        // the three raises the single fav badge.
        String mostRecentFavOshiraseDateStr = getMostRecentDateStr(
                getMostRecentDateStr(
                        getMostRecentDateStr(apifavOshiraseDateStr, info.getFavChirashi()), info.getFavOshirase()), info.getFavMinichira());

        Logger.debug("fav saved:" + savedDate.getCompareFavDateStr() + " mostResent:" + mostRecentFavOshiraseDateStr);

        if (!TextUtils.isEmpty(mostRecentFavOshiraseDateStr) && !mostRecentFavOshiraseDateStr.equals(savedDate.getCompareFavDateStr())) {
            savedDate.setCompareFavDateStr(mostRecentFavOshiraseDateStr);
            info.setShouldAddFavBadge(true);
        }

        return savedDate;
    }

    /**
     * Returns the later of the two strings by lexicographic order. An empty received value returns
     * the saved one, and an empty saved value returns the received one. If both are empty,
     * apiDateStr is returned unchanged, possibly null.
     */
    private static String getMostRecentDateStr(String apiDateStr, String apiReceiveDateStr) {
        if (TextUtils.isEmpty(apiReceiveDateStr)) {
            return apiDateStr;
        }

        if (TextUtils.isEmpty(apiDateStr) || apiReceiveDateStr.compareTo(apiDateStr) > 0) {
            return apiReceiveDateStr;
        }

        return apiDateStr;
    }

    public static String getAddBadgeJsStr(BadgeInfo info) {
        return getBadgeJsStr(info, true);
    }

    public static String getRemoveBadgeJsStr(BadgeInfo info) {
        return getBadgeJsStr(info, false);
    }

    private static String getBadgeJsStr(BadgeInfo info, boolean isAdd) {
        List<String> ids = new ArrayList<>();

        // The add call lists badges whose flag is true, and the remove call lists those whose flag
        // is false, so each badge appears in exactly one of the two.
        if (isAdd == info.isShouldAddAllOshiraseBadge()) {
            ids.add("\"dm\"");
        }

        if (isAdd == info.isShouldAddFavBadge()) {
            ids.add("\"shop\"");
        }

        // DiffTop may append further ids. When none remain, null is returned and no script is
        // built.
        DiffTop.setBadgeJsIds(info, isAdd, ids);
        if (CollectionUtil.isNullOrEmpty(ids)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (isAdd) {
            sb.append("javascript:SHUFOOAPP_ASP.addBadge([");
        } else {
            sb.append("javascript:SHUFOOAPP_ASP.removeBadge([");
        }
        // With both flags true and nothing added by DiffTop, the script ends in
        // addBadge(["dm","shop"]).
        for (String id : ids) {
            sb.append(id);
            if (ids.indexOf(id) != ids.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("])");

        Logger.debug(sb.toString());

        return sb.toString();
    }

    /**
     * An existing fav date is never overwritten here; only a first-time value is stored.
     */
    public static void saveFavDateOnAddFav(String apiReceivedDate) {
        SavedBadgeDate dateObj = AspPreferences.getTopBadgeDate();
        if (dateObj != null && !TextUtils.isEmpty(dateObj.getCompareFavDateStr())) {
            return;
        }

        saveFavDateOnApiDate(apiReceivedDate);
    }

    public static void saveFavDateOnApiDate(String apiReceivedDate) {
        String str = convertServerTimeFormat(apiReceivedDate);
        if (!TextUtils.isEmpty(str)) {
            saveFavDate(str);
        }
    }

    public static void saveAllOshiraseDateOnApiDate(String apiReceivedDate) {
        String str = convertServerTimeFormat(apiReceivedDate);
        if (!TextUtils.isEmpty(str)) {
            saveAllOshiraseDate(str);
        }
    }

    private static String convertServerTimeFormat(String apiReceivedDate) {
        Logger.debug("apiReceivedDate:" + apiReceivedDate);

        // Parses an English day-and-month header-style date with a zone offset and returns null on
        // failure, so an unparsable date saves nothing.
        Date date = DateUtils.toDate(apiReceivedDate, "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        if (date == null) {
            return null;
        }

        return DateUtils.toString(date, "yyyy/MM/dd HH:mm:ss");
    }

    public static void saveFavDateOnOpenPushChirashi(String updates) {
        Logger.debug("updates:" + updates);
        if (TextUtils.isEmpty(updates)) {
            return;
        }

        // Takes the part after the first colon as a yyyyMMddHHmmss timestamp. With no colon, there
        // is nothing to save.
        String[] splitStr = updates.split(":");
        if (splitStr.length <= 1) {
            return;
        }

        Date pushDate = DateUtils.toDate(splitStr[1], "yyyyMMddHHmmss");
        if (pushDate == null) {
            return;
        }

        SavedBadgeDate savedDate = AspPreferences.getTopBadgeDate();
        // With no usable saved date, the push time is stored directly.
        if (savedDate == null || TextUtils.isEmpty(savedDate.getCompareFavDateStr())) {
            saveFavDate(DateUtils.toString(pushDate, "yyyy/MM/dd HH:mm:ss"));
            return;
        }

        Date savedDateObj = DateUtils.toDate(savedDate.getCompareFavDateStr(), "yyyy/MM/dd HH:mm:ss");
        if (savedDateObj == null) {
            // If the saved date cannot be parsed, the push time is not stored.
            return;
        }

        if (pushDate.after(savedDateObj)) {
            saveFavDate(DateUtils.toString(pushDate, "yyyy/MM/dd HH:mm:ss"));
        }
    }

    /**
     * Stores only the fav field of the given object. Its all-oshirase field needs a separate
     * saveAllOshiraseDate call.
     */
    public static void saveFavDate(SavedBadgeDate date) {
        if (date == null) {
            return;
        }

        saveFavDate(date.getCompareFavDateStr());
    }

    private static void saveFavDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }

        SavedBadgeDate savedDate = AspPreferences.getTopBadgeDate();
        if (savedDate == null) {
            savedDate = new SavedBadgeDate();
        }

        Logger.debug("saveFavDate:" + dateStr);
        savedDate.setCompareFavDateStr(dateStr);
        // Re-reads the stored object first, so the all-oshirase date already saved is kept.
        AspPreferences.putTopBadgeDate(savedDate);
    }

    public static void saveAllOshiraseDate(SavedBadgeDate date) {
        if (date == null) {
            return;
        }

        saveAllOshiraseDate(date.getCompareAllOshiraseDateStr());
    }

    private static void saveAllOshiraseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }

        SavedBadgeDate savedDate = AspPreferences.getTopBadgeDate();
        if (savedDate == null) {
            savedDate = new SavedBadgeDate();
        }

        Logger.debug("saveAllOshiraseDate:" + dateStr);
        savedDate.setCompareAllOshiraseDateStr(dateStr);
        // Writes back the whole object, so the fav date read above is stored again unchanged.
        AspPreferences.putTopBadgeDate(savedDate);
    }
}
