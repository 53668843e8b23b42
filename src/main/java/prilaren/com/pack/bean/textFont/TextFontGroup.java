/*
 * Holds a list of text fonts as one public field, with no other state.
 */
package prilaren.com.pack.bean.textFont;

import java.util.List;

public class TextFontGroup {

    public List<TextFontItem> items;
}
