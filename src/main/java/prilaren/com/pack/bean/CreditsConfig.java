/*
 * Config bean whose getDataByType scans data in order for an entry with the given type.
 */
package prilaren.com.pack.bean;

import java.util.List;

/**
 * Credits prices: the three credit packs on sale, and how many credits each source consumes.
 */
public class CreditsConfig {

    public String lowPrice;
    public String midPrice;
    public String highPrice;
    public List<CreditsData> data;

    /**
     * The entry for a source such as "logo", or null when the config has none.
     */
    public CreditsData getDataByType(String type) {
        if (data != null) {
            for (CreditsData item : data) {
                // equals is called on each entry's type, so every entry needs a non-null type.
                // With duplicate types the first entry wins.
                if (item.type.equals(type)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static class CreditsData {
        public String type;
        public int price;
    }
}
