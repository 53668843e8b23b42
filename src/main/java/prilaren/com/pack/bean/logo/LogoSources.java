/*
 * Holds one logo's layout and resolves its preview image path. Design's logo constructor walks the
 * elements list to build its clips.
 */
package prilaren.com.pack.bean.logo;

import java.util.List;

import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.config.FileManager;

/**
 * The layout of one logo: its size, its preview image and its elements. A logo's files sit in the
 * resource folder under logo/logo_<id>/, a cutout template's under cutout/cutout_template_<id>/.
 */
public class LogoSources {

    public int logoId;
    public int width;
    public int height;
    public String image;
    public List<Element> elements;

    /**
     * For logoId 7 and image "p.png", isCutout gives cutout/cutout_template_7/p.png and otherwise
     * logo/logo_7/p.png, both under the resource folder.
     */
    public String getImagePath(boolean isCutout) {
        String dir = isCutout ? "cutout/cutout_template_" : "logo/logo_";
        return FileManager.getInstance().getResourceDir() + dir + logoId + "/" + image;
    }

    /**
     * One element; type is "background", "graphics", "symbol" or "text".
     */
    public static class Element {
        /**
         * Becomes the id of the clip made from this element.
         */
        public int elementId;
        public String type;
        /**
         * x, y, w and h are in the logo's pixels, the same space as width x height.
         */
        public int x;
        public int y;
        public int w;
        public int h;
        public float angle;
        public float opacity;
        public boolean hFlip;
        public boolean needCenter;
        public boolean canReplace;
        /**
         * When null, the clip gets no image; a background then uses only backgroundColor.
         */
        public String imageName;
        public int backgroundColor;
        public OutlineParams outlineParams;
        public TextExtra textExtra;
    }
}
