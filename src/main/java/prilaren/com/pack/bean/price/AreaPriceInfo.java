/*
 * Pairs a list of country codes with the prices shown there.
 */
package prilaren.com.pack.bean.price;

import java.util.List;

/**
 * The prices of a set of countries (ISO codes, e.g. "US"). Empty areas mark the default entry.
 */
public class AreaPriceInfo {

    public List<String> areas;
    public List<PriceInfo> priceInfos;
}
