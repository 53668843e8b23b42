/*
 * Two public string fields, one per language, with no logic.
 */
package prilaren.com.pack.bean;

/**
 * A name in the languages the app shows (see ChannelUtils.getLocalizedText).
 */
public class LocalizedCategory {
    public String en;
    public String zh;
}
