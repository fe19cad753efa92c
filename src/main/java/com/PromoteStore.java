/*
 * Names the preference keys for the whole online config JSON and for each placement type's list of
 * shown promotion indices, and reads and writes them through SpHelper. Types 0 to 4 map to the
 * enter, insert, banner, icon1 and exit keys. Any other type shares the enter key in both getter
 * and setter, so reads and writes for unknown types stay consistent.
 */
package com;

import android.content.Context;

public class PromoteStore {

    /**
     * Types whose images handleQuickPics prefetches; allTypes covers all five for handleAllPics.
     */
    static final int[] quickTypes = {0, 1, 2};

    static final int[] allTypes = {0, 1, 2, 3, 4};

    public static String getWholeOnline(Context context) {
        // The null default lets loadConfig detect missing JSON and fall back to the asset.
        return SpHelper.getString(context, "WHOLE_ONLINE", null);
    }

    public static String getShowedInd(Context context, int type) {
        String showedInds;
        switch (type) {
            case 0:
                // Defaults to an empty string so callers can split and append without a null
                // check.
                showedInds = SpHelper.getString(context, "ENTER_SHOWED_IND", "");
                break;
            case 1:
                showedInds = SpHelper.getString(context, "INSERT_SHOWED_IND", "");
                break;
            case 2:
                showedInds = SpHelper.getString(context, "BANNER_SHOWED_IND", "");
                break;
            case 3:
                showedInds = SpHelper.getString(context, "ICON1_SHOWED_IND", "");
                break;
            case 4:
                showedInds = SpHelper.getString(context, "EXIT_SHOWED_IND", "");
                break;
            default:
                showedInds = SpHelper.getString(context, "ENTER_SHOWED_IND", "");
                break;
        }
        return showedInds;
    }

    public static void setShowedInd(Context context, int type, String showedInds) {
        switch (type) {
            case 0:
                SpHelper.putString(context, "ENTER_SHOWED_IND", showedInds);
                break;
            case 1:
                SpHelper.putString(context, "INSERT_SHOWED_IND", showedInds);
                break;
            case 2:
                SpHelper.putString(context, "BANNER_SHOWED_IND", showedInds);
                break;
            case 3:
                SpHelper.putString(context, "ICON1_SHOWED_IND", showedInds);
                break;
            case 4:
                SpHelper.putString(context, "EXIT_SHOWED_IND", showedInds);
                break;
            default:
                SpHelper.putString(context, "ENTER_SHOWED_IND", showedInds);
                break;
        }
    }

    public static void setWholeOnline(Context context, String value) {
        SpHelper.putString(context, "WHOLE_ONLINE", value);
    }
}
