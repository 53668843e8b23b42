/*
 * Describes a tip page. Its text comes through ChannelUtils, with the plain title or content as
 * the fallback. Its image name is joined to an asset folder that the caller gives.
 */
package prilaren.com.pack.bean;

import prilaren.com.pack.utils.ChannelUtils;

/**
 * One page of the mockup guide: a title, a text and an optional image from the assets.
 */
public class TipInfo {

    public String imageName;
    public String title;
    public LocalizedCategory localizedTitle;
    public String content;
    public LocalizedCategory localizedContent;

    public String getLcTitle() {
        return ChannelUtils.getLocalizedText(localizedTitle, title);
    }

    public String getLcContent() {
        return ChannelUtils.getLocalizedText(localizedContent, content);
    }

    /**
     * The image as an asset URL that Glide loads, e.g. "file:///android_asset/image/mockupGuide/a.png".
     */
    public String getAssetImage(String dir) {
        // dir is given without slashes at either end, because one is added on each side.
        return "file:///android_asset/" + dir + "/" + imageName;
    }
}
