/*
 * A catalogue entry for a logo or template, with its size, lock type and layout. isCanUseByVersion
 * compares the app's version code with minVersion.
 */
package prilaren.com.pack.bean.logo;

import prilaren.com.pack.utils.ChannelUtils;

/**
 * A logo (or cutout / design template) of a logo group. unlockType 0 is unlocked and 1 is pro
 * (PokeCutoutSources.UnlockType).
 */
public class Logo {

    public int id;
    public String name;
    public int width;
    public int height;
    public int minVersion;
    public int unlockType;
    public boolean newAdd;
    public boolean isCutoutTemplate;
    public String categoryName;
    public LogoSources logoSources;

    public boolean isCanUseByVersion() {
        // Equal versions pass: with a minVersion of 120, the logo is usable from version code 120
        // on.
        return ChannelUtils.getVersionCode() >= minVersion;
    }
}
