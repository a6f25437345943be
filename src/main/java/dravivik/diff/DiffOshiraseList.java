/*
 * Returns OshiraseListActivity as the activity class to use, and formats a period as the two date
 * strings with a spaced separator between them.
 */
package dravivik.diff;

import dravivik.OshiraseListActivity;

public class DiffOshiraseList {

    public static Class getSpecializedActivityClass() {
        return OshiraseListActivity.class;
    }

    public static String getPeriodStr(String strDate, String endDate) {
            return String.format("%s \u301c %s", strDate, endDate);
    }

}
