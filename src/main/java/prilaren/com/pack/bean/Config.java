/*
 * Config bean of three ints whose getters return the fields unchanged.
 */
package prilaren.com.pack.bean;

/**
 * The app config of one channel (config/config.json and its channel variants).
 */
public class Config {

    /**
     * The newest released version code; an older install may be asked for a rating.
     */
    public int versionCode;
    public int rating;
    /**
     * Templates whose newVersion equals this are marked new.
     */
    public int mockupVersion;

    public int getVersionCode() {
        return versionCode;
    }

    public int getRating() {
        return rating;
    }

    public int getMockupVersion() {
        return mockupVersion;
    }
}
