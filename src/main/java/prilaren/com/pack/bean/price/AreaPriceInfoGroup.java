/*
 * Picks the price list that applies to the device by walking the area entries in order.
 */
package prilaren.com.pack.bean.price;

import java.util.List;
import java.util.Locale;

/**
 * Prices by area. The device's area is the country of its default locale.
 */
public class AreaPriceInfoGroup {

    public List<AreaPriceInfo> areaPriceInfos;

    /**
     * The entry that lists the device's country, else the default entry, else null.
     */
    public AreaPriceInfo getAreaPriceInfoByArea() {
        String country = Locale.getDefault().getCountry();
        AreaPriceInfo defaultInfo = null;
        // Returns the first entry that lists the country. If none does, it returns the last entry
        // with null or empty areas: for "FR" with entries [US] and [], the empty one is returned.
        // A null list throws.
        for (AreaPriceInfo info : areaPriceInfos) {
            if (info.areas == null || info.areas.isEmpty()) {
                defaultInfo = info;
            } else if (info.areas.contains(country)) {
                return info;
            }
        }
        return defaultInfo;
    }

    public List<PriceInfo> getPriceInfoByArea() {
        AreaPriceInfo info = getAreaPriceInfoByArea();
        return info == null ? null : info.priceInfos;
    }
}
