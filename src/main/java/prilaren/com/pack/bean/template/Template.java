/*
 * Describes a template's size and elements and resolves image names against fileDir. Elements
 * parse their point strings with CGPointF.parse. The replace offset is parsed once and cached
 * unless a reread is asked for, while the reshape size and corners are parsed on every call.
 * TemplateProject sets fileDir and fileFrom after reading, and getImagePath relies on them being
 * filled.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.weltetec.blend.BlendMode;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.CGPointF;

/**
 * The layout of a mockup template, in template pixels: its size and its elements in drawing
 * order. Its image files sit in fileDir, a folder on disk or, for a bundled template, in the
 * assets (fileFrom as in MediaMetadata). The type tag keeps model and custom templates what they
 * are in saved projects; a template file without one reads as a plain Template.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "classTypeName",
        defaultImpl = Template.class)
@JsonSubTypes({@JsonSubTypes.Type(name = "ModelTemplate", value = ModelTemplate.class),
        @JsonSubTypes.Type(name = "CustomTemplate", value = CustomTemplate.class)})
public class Template {
    public int templateId;
    public int width;
    public int height;
    public int boxCount;
    /**
     * Length of an animated template's animation, in seconds.
     */
    public int duration;
    public List<Element> elements;

    // Set with a trailing slash, since getImagePath joins by plain concatenation.
    public String fileDir;
    // Set together with fileDir after reading.
    public int fileFrom;

    public String getImagePath(String imageName) {
        // Plain concatenation: fileDir "templates/t1/" and "bg.png" give "templates/t1/bg.png".
        return fileDir + imageName;
    }

    /**
     * One element of the template, placed at x, y with size w x h. type is "pictureBox" (the
     * user's image, with placeHolderImage until one is chosen), "background", "overlay" (an image
     * over the mockup) or "widget" (a part whose colour can be changed). imageName and
     * maskImageName name image files of the template. Points are written as text, "{x, y}":
     * replaceOffset shifts the replace image, reshapeInfo gives the four corners a picture box is
     * drawn into (in template pixels) and reshapeSize the aspect of that shape.
     */
    public static class Element {
        public int elementId;
        public String type;
        public float x;
        public float y;
        public float w;
        public float h;
        public String placeHolderImage;
        public String imageName;
        public String maskImageName;
        public MeshData meshData;
        public boolean isBackShadow;
        public BlendMode blendMode;
        public String replaceOffset;
        public String reshapeSize;
        public List<String> reshapeInfo;

        /**
         * The parsed replaceOffset. It is not refreshed when replaceOffset changes unless a reread
         * is requested.
         */
        private CGPointF replaceOffsetPoint;

        /**
         * The replace offset as read the first time; (0, 0) when the element has none.
         */
        public CGPointF replaceOffsetPF() {
            return replaceOffsetPF(false);
        }

        /**
         * With reread set, the offset is read again from replaceOffset, as after the element was
         * edited.
         */
        public CGPointF replaceOffsetPF(boolean reread) {
            // Parses on first use or on request. A null parse result caches (0, 0), so it is not
            // parsed again without a reread.
            if (reread || replaceOffsetPoint == null) {
                CGPointF point = CGPointF.parse(replaceOffset);
                replaceOffsetPoint = point != null ? point : new CGPointF();
            }
            return replaceOffsetPoint;
        }

        public CGPointF reshapeSizePF() {
            // Parsed on every call, not cached. The result is whatever parse returns, null
            // included.
            return CGPointF.parse(reshapeSize);
        }

        public List<CGPointF> reshapeInfoPFs() {
            // reshapeInfo must not be null. Entries that parse to null stay in the list as null,
            // which keeps the corners in their positions.
            List<CGPointF> points = new ArrayList<>(reshapeInfo.size());
            for (String text : reshapeInfo) {
                points.add(CGPointF.parse(text));
            }
            return points;
        }
    }
}
