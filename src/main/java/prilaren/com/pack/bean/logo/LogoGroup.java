/*
 * A named category of logos, with its localized name and a flag for new entries.
 */
package prilaren.com.pack.bean.logo;

import java.util.List;

import prilaren.com.pack.bean.LocalizedCategory;

public class LogoGroup {

    public String name;
    public LocalizedCategory localizedName;
    public List<Logo> logos;
    public boolean haveNewLogo;
}
