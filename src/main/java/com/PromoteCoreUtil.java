/*
 * Picks the next promotion to show for a placement type. After the network and config checks, it
 * walks the placement's comma-separated index list and skips indices already recorded as shown or
 * whose package is installed. It takes the first item that has a loadable image. The chosen index
 * is appended to the type's shown list in PromoteStore, so successive calls rotate through the
 * list. When nothing qualifies it may clear that list in loop mode and retry once. The class also
 * exposes the config data version and opens a store page for a package.
 */
package com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class PromoteCoreUtil {

    private static final String TAG = "#sdk-PromoteCoreUtil#";

    public static PromoteInfo getPromote(Activity activity, int type, InterstitialChecker checker, String fromPkg) {
        // The public entry always allows one retry pass.
        return getPromote(activity, type, checker, fromPkg, true);
    }

    private static PromoteInfo getPromote(Activity activity, int type, InterstitialChecker checker, String fromPkg, boolean enableRetry) {
        if (!ConfigLoader.isNetworkAvailable(activity)) {
            Log.e(TAG, "no network..");
            return null;
        }

        PromoteConfig config = ConfigLoader.loadConfig(activity);

        if (config == null) {
            Log.e(TAG, "the config is null..");
            return null;
        }

        Log.d(TAG, "app name: " + config.getAppName());

        String toPkg = config.getToPkg();

        // A non-empty toPkg in the config disables promotion entirely, before any placement is
        // read.
        if (toPkg != null && !"".equals(toPkg)) {
            return null;
        }

        PromoteConfig.PromoteElement promoteEle = config.getPromoteElement(type);
        if (promoteEle == null) {
            Log.e(TAG, "Urgent json error!! getProBeanAndFlagShowedWithAd promoteElement = null");
            return null;
        }

        if (!promoteEle.isOpen()) {
            return null;
        }

        List<PromoteConfig.PromoteItem> promoteList = config.getPromoteList();
        if (promoteList == null) {
            Log.e(TAG, "Urgent json error!! getProBeanAndFlagShowedWithAd promoteList == null");
            return null;
        }

        String promoteIndStr = promoteEle.getPromoteInd();

        // Without an index list nothing can be chosen. The interstitial check here only logs.
        if (promoteIndStr == null || "".equals(promoteIndStr)) {
            Log.e(TAG, "Urgent json error!! getProBeanAndFlagShowedWithAd promoteIndStr == null");
            if (promoteEle.isEnableAd()) {
                if (checker != null) {
                    if (!checker.isLoaded()) {
                        Log.d(TAG, "The interstitial was not loaded yet.");
                    }
                }
            }
            return null;
        }

        String[] promoteIndArr = promoteIndStr.split(",");
        int targetInd = -1;
        String targetTitle = null;
        String targetDes = null;
        String targetToPkg = null;
        Bitmap targetBmp = null;
        String showedInds = PromoteStore.getShowedInd(activity, type);
        // For example, "3,5" becomes ["3","5"]. An empty stored list splits into [""], which the
        // empty check below skips.
        String[] showedList = showedInds.split(",");
        boolean imageMissing = false;

        for (int i = 0; i < promoteIndArr.length; i++) {
            if (!"".equals(promoteIndArr[i])) {
                boolean isShowed = false;
                int ind;
                try {
                    ind = Integer.parseInt(promoteIndArr[i]);
                } catch (Exception e) {
                    Log.e(TAG, "Urgent json error!! getProBeanAndFlagShowedWithAd promoteInd incorrect!!");
                    return null;
                }

                for (int j = 0; j < showedList.length; j++) {
                    if (!"".equals(showedList[j]) && ind == Integer.parseInt(showedList[j])) {
                        isShowed = true;
                        break;
                    }
                }

                if (isShowed) {
                    continue;
                }

                // Matches on the item's getIndex value, not its position in the list.
                PromoteConfig.PromoteItem item = null;
                for (int j = 0; j < promoteList.size(); j++) {
                    if (ind == promoteList.get(j).getIndex()) {
                        item = promoteList.get(j);
                        break;
                    }
                }


                if (item != null) {
                    String pkg = item.getPkg();
                    if (ConfigLoader.isPackageInstalled(activity, pkg)) {
                        continue;
                    }

                    String imageName = item.getFileName();
                    String promoteDir = PicUtil.getPromoteDir(activity);
                    Bitmap bmp = null;
                    // First from drawable
                    if (PicUtil.hasDrawable(activity, imageName)) {
                        String pureName = imageName.split("\\.")[0];
                        int drawable = activity.getResources().getIdentifier(
                                pureName, "drawable", activity.getPackageName());
                        if (drawable > 0) {
                            bmp = BitmapFactory.decodeResource(activity.getResources(), drawable);
                        }
                    } else if (PicUtil.fileExists(promoteDir, imageName)) {
                        bmp = BitmapFactory.decodeFile(promoteDir + imageName);
                    } else if (fromPkg != null && !"".equals(fromPkg)) {
                        int drawable = activity.getResources().getIdentifier(
                                fromPkg, "drawable", activity.getPackageName());
                        if (drawable > 0) {
                            bmp = BitmapFactory.decodeResource(activity.getResources(), drawable);
                        }
                    }

                    if (bmp != null) {
                        targetInd = ind;
                        targetToPkg = pkg;
                        targetTitle = item.getTitle();
                        targetDes = item.getDes();
                        targetBmp = bmp;
                        break;
                    } else {
                        // Marks that at least one eligible item lacked an image, which selects the
                        // retry-without-clearing path below.
                        imageMissing = true;
                    }
                }
            }
        }

        if (targetInd != -1) {
            Log.d(TAG, "local showed successfully..");

            // Appends with a comma unless the list is empty, e.g. "" becomes "4" and "3" becomes
            // "3,4".
            PromoteStore.setShowedInd(activity, type, "".equals(showedInds) ?
                    showedInds + targetInd : showedInds + "," + targetInd);

            return new PromoteInfo(targetBmp, targetTitle, targetDes, targetToPkg);
        } else {
            if (imageMissing) {
                Log.e(TAG, "local pic not get..");
            } else {
                Log.d(TAG, "all are installed or promoted.");
            }

            // With ads enabled no retry happens. In loop mode the shown list is cleared only when
            // a checker was passed, so the next call starts over.
            if (promoteEle.isEnableAd()) {
                if (checker != null) {
                    if (!checker.isLoaded()) {
                        Log.d(TAG, "The interstitial was not loaded yet.");
                    }

                    if (promoteEle.isNeedLoop()) {
                        PromoteStore.setShowedInd(activity, type, "");
                    }
                }
            } else {
                // The retry passes enableRetry false, so recursion stops after one extra pass. A
                // missing image retries without clearing. Loop mode clears the shown list first,
                // so the same call can restart the cycle.
                if (enableRetry) {
                    if (imageMissing) {
                        return getPromote(activity, type, checker, fromPkg, false);
                    } else if (promoteEle.isNeedLoop()) {
                        PromoteStore.setShowedInd(activity, type, "");
                        return getPromote(activity, type, checker, fromPkg, false);
                    }
                } else {
                    // On the second pass, loop mode still clears the list but returns null.
                    if (promoteEle.isNeedLoop()) {
                        PromoteStore.setShowedInd(activity, type, "");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns an empty string when the config cannot be loaded, so analytics labels are still
     * built.
     */
    public static String getDataVersion(Context context) {
        PromoteConfig config = ConfigLoader.loadConfig(context);
        String dataVersion = "";
        if (config == null) {
            Log.e(TAG, "the config is null, get config dataVersion fail");
        } else {
            dataVersion = config.getDataVersion();
        }
        return dataVersion;
    }

    /**
     * Tries the store app's details page for the package first. If no activity handles that
     * intent, it opens the web listing instead, and a failure there is swallowed.
     */
    public static void openMarketPage(Context context, String pkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + pkg));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + pkg)));
            } catch (Exception e) {
            }
        }
    }
}
