/*
 * Describes a suggestion that isCanUseByVersion hides from app builds older than minVersion.
 */
package prilaren.com.pack.bean;

import prilaren.com.pack.utils.ChannelUtils;

/**
 * One suggestion entry, shown only from its minimum app version on.
 */
public class Suggestions {

    public String name;
    public int minVersion;

    public boolean isCanUseByVersion() {
        // A build whose version equals minVersion counts as able to use it.
        return ChannelUtils.getVersionCode() >= minVersion;
    }
}
