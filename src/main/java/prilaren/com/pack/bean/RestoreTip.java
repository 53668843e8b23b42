package prilaren.com.pack.bean;

import prilaren.com.pack.utils.ChannelUtils;

/**
 * One page of the restore-purchase tutorial (config/restore_tips.json).
 */
public class RestoreTip {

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
}
