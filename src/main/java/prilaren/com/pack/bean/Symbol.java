/*
 * Describes a symbol image. getImagePath gives where its downloaded file lives and getImageUrl
 * where it is fetched from; both are built from the same symbol/ relative path.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;

/**
 * A symbol image. Its file is downloaded by name into the resource folder under symbol/.
 */
public class Symbol {

    private static final String DIR_NAME = "symbol/";

    /**
     * File name under symbol/, used for both the local path and the URL.
     */
    public String image;
    public int w;
    public int h;
    public boolean canColor;
    /**
     * 0 is free, any other value needs pro.
     */
    public int state;
    public String categoryName;

    /**
     * JsonIgnore keeps this getter, and getImagePath below, out of the JSON.
     */
    @JsonIgnore
    public boolean isFree() {
        return state == 0;
    }

    @JsonIgnore
    public String getImagePath() {
        return getImagePath(image);
    }

    public static String getImagePath(String name) {
        return FileManager.getInstance().getResourceDir() + DIR_NAME + name;
    }

    public static String getImageUrl(String name) {
        return AssetUtils.getResourceUrl(DIR_NAME + name);
    }
}
