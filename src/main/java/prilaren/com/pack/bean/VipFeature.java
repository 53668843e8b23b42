/*
 * Holds a feature name and its localized variants, read from JSON.
 */
package prilaren.com.pack.bean;

/**
 * One line of the VIP (or credits) feature list.
 */
public class VipFeature {

    public String name;
    public LocalizedCategory localizedName;
}
