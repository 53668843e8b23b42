/*
 * Reports build and locale facts: a channel code that always comes out as CHANNEL_GOOGLE, the
 * version code from the package manager, and whether the language is Chinese. It also picks
 * localized category text and launches a store link.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.LocalizedCategory;

/**
 * The store channel of this build, its version, and the user's language.
 */
public class ChannelUtils {
    public static final int CHANNEL_GOOGLE = 0;
    public static final int CHANNEL_CN = 1;
    public static final int CHANNEL_HW = 2;

    public static int getChannel() {
        return CHANNEL_GOOGLE;
    }

    public static int getVersionCode() {
        try {
            // getLongVersionCode is cast to int, keeping only its low 32 bits; a failed package
            // lookup gives 0.
            return (int) App.context.getPackageManager()
                    .getPackageInfo(App.context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 1 for Chinese, 0 for any other language.
     */
    public static int getLanguageType() {
        // Only the language code is compared, so every Chinese region, such as zh-CN or zh-TW,
        // gives 1.
        return "zh".equals(Locale.getDefault().getLanguage()) ? 1 : 0;
    }

    /**
     * The text in the user's language, else the English one, else the fallback.
     */
    public static String getLocalizedText(LocalizedCategory category, String fallback) {
        if (category == null) {
            return fallback;
        }
        // An empty Chinese text falls through to English, and an empty English text falls through
        // to the fallback.
        if (getLanguageType() == 1 && !TextUtils.isEmpty(category.zh)) {
            return category.zh;
        }
        return TextUtils.isEmpty(category.en) ? fallback : category.en;
    }

    /**
     * Opens the store page of the package. Nothing happens when no store app is installed.
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task to start into, so startActivity needs
            // the new-task flag to succeed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
