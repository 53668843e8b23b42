/*
 * Links a product id to the price string shown for it.
 */
package prilaren.com.pack.bean.price;

/**
 * One product on sale and the price shown for it.
 */
public class PriceInfo {

    public String productId;
    public String price;
}
