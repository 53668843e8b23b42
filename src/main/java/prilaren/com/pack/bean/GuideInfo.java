package prilaren.com.pack.bean;

import prilaren.com.pack.utils.ChannelUtils;

/**
 * One card of the custom-mockup guide. The placeholder image and the video are both optional and
 * ship in the assets under guides/.
 */
public class GuideInfo {

    public String placeholder;
    public String video;
    public String title;
    public LocalizedCategory localizedTitle;
    public String tips;
    public LocalizedCategory localizedTips;

    public String getLcTitle() {
        return ChannelUtils.getLocalizedText(localizedTitle, title);
    }

    public String getLcTips() {
        return ChannelUtils.getLocalizedText(localizedTips, tips);
    }

    public String getAssetVideoName() {
        return "guides/video/" + video;
    }

    public String getPlaceholderPath() {
        return "file:///android_asset/guides/placeholder/" + placeholder;
    }
}
