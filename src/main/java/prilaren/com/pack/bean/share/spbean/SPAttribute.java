/*
 * Builds a JSON-friendly description of a clip's look for a shared project, and turns it back into
 * editor objects. createByClip reads a ClipBase and copies its flip and opacity. It saves an
 * eraser mask image and attaches nested shadow, stroke, filter and adjust models only when the
 * clip's values differ from their defaults. Text clips then pass through initByTextExtra. The
 * reverse direction runs through getTextExtra and each nested model's getter, which Jackson leaves
 * out of serialisation because of @JsonIgnore. Colors travel as strings made by
 * ShareProject.getColorString and come back through Color.parseColor, so they must be strings that
 * Color.parseColor accepts.
 */
package prilaren.com.pack.bean.share.spbean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.FileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.ClipPos;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.utils.BitmapUtils;

public class SPAttribute {

    /**
     * Opacity of the whole clip, copied from VisibilityParams.opacity; it stays fully opaque when
     * the data never sets it.
     */
    public float alpha = 1f;

    public boolean vFlip;
    public boolean hFlip;

    //文字专属的属性
    public String text;
    public float wordSpacing;
    public float lineSpacing;
    public float textColorAlpha = 1f;
    public String textColor;
    public String backgroundColor;
    /**
     * Holds one of the SPAlignment strings; center is both the default and the fallback of both
     * alignment conversion methods.
     */
    @SPAlignment
    public String alignment = SPAlignment.CENTER;
    public float curveAngle;
    public float backgroundAlpha;
    public String fontName;

    public SPShadowModel shadowModel;
    public SPStrokeModel strokeModel;
    /**
     * These models stay null when the clip's matching params are missing or at their defaults, so
     * a null model means there is nothing to restore.
     */
    public SPFilterModel filterModel;

    public SPCropModel cropModel;
    public SPAdjustModel adjustModel;

    public String color;

    //素材名称
    public String materialName;
    //擦除蒙板图片文件名，保存在图片目录中
    public String eraseMaskName;

    //字号大小
    public int fontSize;
    //羽化值
    public float featherValue;


    public SPAttribute() {

    }

    /**
     * Returns null for a null clip. imgDirPath is the directory the converted eraser mask is
     * written to; only the mask's file name is kept, in eraseMaskName.
     */
    public static SPAttribute createByClip(ClipBase clip, String imgDirPath) {
        if (clip == null) {
            return null;
        }
        SPAttribute spAttribute = new SPAttribute();
        VisibilityParams vp = clip.getVisibilityParams();
        spAttribute.vFlip = vp.vFlip;
        spAttribute.hFlip = vp.hFlip;
        spAttribute.alpha = vp.opacity;

        if (clip.getEraserParams() != null) {
            String erasePath = clip.getEraserParams().erasePath;
            if (erasePath != null) {
                // The mask is loaded, converted with toMaskBitmap and saved under imgDirPath with
                // the source file's name. eraseMaskName is set only when that save succeeds, and
                // both bitmaps are recycled whatever the outcome.
                if (!TextUtils.isEmpty(erasePath)) {
                    String maskName = FileUtils.getFileName(erasePath);
                    Bitmap maskSrc = BitmapUtils.loadBitmap(erasePath);
                    Bitmap maskNew = BitmapUtils.toMaskBitmap(maskSrc);
                    if (BitmapUtils.isValid(maskNew)) {
                        if (BitmapUtils.saveBitmap(maskNew, imgDirPath + "/" + maskName, true)) {
                            spAttribute.eraseMaskName = maskName;
                        }
                    }
                    BitmapUtils.recycle(maskSrc);
                    BitmapUtils.recycle(maskNew);
                }
            }
        }

        if (clip.getShadowParams() != null && !clip.getShadowParams().isDefault()) {
            spAttribute.shadowModel = new SPShadowModel(clip.getShadowParams());
        }
        if (clip.getOutlineParams() != null && !clip.getOutlineParams().isDefault()) {
            spAttribute.strokeModel = new SPStrokeModel(clip.getOutlineParams());
        }
        if (clip.getFilter() != null && !clip.getFilter().isNoneFilter()) {
            spAttribute.filterModel = new SPFilterModel(clip.getFilter().name, clip.getFilter().currLutPercent);
        }
        if (clip.getAdjust() != null && !clip.getAdjust().isDefault()) {
            spAttribute.adjustModel = new SPAdjustModel(clip.getAdjust());
        }

        // featherValue stays 0 unless feather params exist and are not at their default.
        if (clip.getFeatherParams() != null && !clip.getFeatherParams().isDefault()) {
            spAttribute.featherValue = clip.getFeatherParams().feather;
        }

        // An overlay file takes precedence over an overlay color, and a transparent overlay color
        // leaves color null.
        if (clip.getOverlayMetadata() != null) {
            spAttribute.materialName = FileUtils.getFileName(clip.getOverlayMetadata().filePath);
        } else if (clip.getOverlayColor() != Color.TRANSPARENT) {
            spAttribute.color = ShareProject.getColorString(clip.getOverlayColor());
        }

        // Runs last, so a text clip's stroke and shadow, taken from its TextExtra, replace any
        // models set from the clip params above.
        if (clip instanceof TextClip) {
            initByTextExtra(spAttribute, (TextClip) clip);
        }

        return spAttribute;
    }

    /**
     * Unlike the clip path, this always creates stroke and shadow models, even when their values
     * are defaults. The background color is stored only when it is not transparent.
     */
    public static void initByTextExtra(SPAttribute spAttribute, TextClip textClip) {
        TextExtra te = textClip.textExtra;

        spAttribute.text = te.text;
        spAttribute.wordSpacing = te.spacingH;
        spAttribute.lineSpacing = te.spacingV;

        spAttribute.textColorAlpha = te.colorOpacity;
        spAttribute.textColor = ShareProject.getColorString(te.colorColor);

        spAttribute.alignment = parseFromAlignment(te.alignment);
        spAttribute.curveAngle = te.curve;
        spAttribute.fontName = te.typefaceName;

        if (te.backgroundColor != Color.TRANSPARENT) {
            spAttribute.backgroundColor = ShareProject.getColorString(te.backgroundColor);
        }

        spAttribute.backgroundAlpha = te.backgroundOpacity;

        spAttribute.strokeModel = new SPStrokeModel(te);
        spAttribute.shadowModel = new SPShadowModel(te);
    }

    /**
     * Filter by name and strength; intensity defaults to full strength (1) when the data leaves it
     * out.
     */
    public static class SPFilterModel {
        public String name;
        public float intensity = 1f;

        public SPFilterModel() {
        }

        public SPFilterModel(String name, float intensity) {
            this.name = name;
            this.intensity = intensity;
        }
    }

    /**
     * Maps ALIGN_NORMAL to left and ALIGN_OPPOSITE to right; ALIGN_CENTER, null or any other value
     * gives center.
     */
    public static String parseFromAlignment(Layout.Alignment alignment) {
        String targetAlignment = SPAlignment.CENTER;
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            targetAlignment = SPAlignment.LEFT;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            targetAlignment = SPAlignment.RIGHT;
        }
        return targetAlignment;
    }

    /**
     * Inverse of parseFromAlignment. Calling equals on the constants means a null or unknown
     * string falls back to ALIGN_CENTER without throwing.
     */
    public static Layout.Alignment parseToAlignment(String alignment) {
        Layout.Alignment targetAlignment = Layout.Alignment.ALIGN_CENTER;
        if (SPAlignment.LEFT.equals(alignment)) {
            targetAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (SPAlignment.RIGHT.equals(alignment)) {
            targetAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return targetAlignment;
    }

    /**
     * Rebuilds a TextExtra from the stored fields. Spacing and curve are cast to int, which
     * truncates toward zero, so a wordSpacing of 2.7 becomes 2. An empty color string is skipped,
     * which leaves TextExtra's own value in place.
     */
    @JsonIgnore
    public TextExtra getTextExtra() {
        TextExtra te = new TextExtra();
        te.text = text;
        te.spacingH = (int) wordSpacing;
        te.spacingV = (int) lineSpacing;

        te.colorOpacity = textColorAlpha;
        if (!TextUtils.isEmpty(textColor)) {
            te.colorColor = Color.parseColor(textColor);
        }
        te.alignment = parseToAlignment(alignment);
        te.curve = (int) curveAngle;
        te.typefaceName = fontName;

        if (!TextUtils.isEmpty(backgroundColor)) {
            te.backgroundColor = Color.parseColor(backgroundColor);
        }
        te.backgroundOpacity = backgroundAlpha;

        //描边和阴影是可空参数
        if (strokeModel != null) {
            strokeModel.initTextExtra(te);
        }
        if (shadowModel != null) {
            shadowModel.initTextExtra(te);
        }
        return te;
    }

    /**
     * Shadow stored with blur and offset scaled by 1/100. For example, a blurPro of 40 is stored
     * as 0.4 and restored as (int)(0.4 * 100).
     */
    public static class SPShadowModel {
        public float blur;
        public float angle;
        //位移
        public float width;
        public float alpha;
        public String color;

        public SPShadowModel() {
        }

        public SPShadowModel(float blur, float angle, float width, float alpha, int color) {
            this.blur = blur;
            this.angle = angle;
            this.width = width;
            this.alpha = alpha;
            this.color = ShareProject.getColorString(color);
        }

        /**
         * From clip shadow params, blur, offset and opacity are each divided by 100, while the
         * angle is copied as is.
         */
        public SPShadowModel(ShadowParams sp) {
            if (sp != null) {
                this.blur = sp.blurPro / 100f;
                this.angle = sp.anglePro;
                this.width = sp.offsetPro / 100f;
                this.alpha = sp.opacityPro / 100f;
                this.color = ShareProject.getColorString(sp.color);
            }
        }

        /**
         * From text, opacity is copied unchanged rather than divided by 100, and initTextExtra
         * writes it back unchanged. Here alpha therefore follows TextExtra.shadowOpacity's scale,
         * while the ShadowParams path divides by 100.
         */
        public SPShadowModel(TextExtra te) {
            if (te != null) {
                this.blur = te.shadowBlur / 100f;
                this.angle = te.shadowAngle;
                this.width = te.shadowOffset / 100f;
                this.alpha = te.shadowOpacity;
                this.color = ShareProject.getColorString(te.shadowColor);
            }
        }

        /**
         * Reverses the ShadowParams constructor by multiplying by 100 and casting to int. color
         * must hold a string that Color.parseColor accepts.
         */
        @JsonIgnore
        public ShadowParams getShadowParams() {
            ShadowParams shadowParams = new ShadowParams();
            shadowParams.blurPro = (int) (blur * 100);
            shadowParams.anglePro = (int) angle;
            shadowParams.offsetPro = (int) (width * 100);
            shadowParams.opacityPro = (int) (alpha * 100);
            shadowParams.color = Color.parseColor(color);
            return shadowParams;
        }

        @JsonIgnore
        public void initTextExtra(TextExtra textExtra) {
            textExtra.shadowBlur = (int) (blur * 100);
            textExtra.shadowAngle = (int) angle;
            textExtra.shadowOffset = (int) (width * 100);
            textExtra.shadowOpacity = alpha;
            textExtra.shadowColor = Color.parseColor(color);
        }
    }

    public static class SPStrokeModel {
        public float width;
        public String color;

        public SPStrokeModel() {
        }

        public SPStrokeModel(float width, int color) {
            this.width = width;
            this.color = ShareProject.getColorString(color);
        }

        /**
         * Takes the width from getSizeProgress as returned; the reverse method, getOutlineParams,
         * sets sizePro to width * 100.
         */
        public SPStrokeModel(OutlineParams op) {
            if (op != null) {
                this.width = op.getSizeProgress();
                this.color = ShareProject.getColorString(op.color);
            }
        }

        /**
         * Text stroke width is divided by 100. For example, a strokeW of 25 is stored as 0.25, and
         * initTextExtra writes back (int)(0.25 * 100).
         */
        public SPStrokeModel(TextExtra te) {
            if (te != null) {
                this.width = te.strokeW / 100f;
                this.color = ShareProject.getColorString(te.strokeColor);
            }
        }

        @JsonIgnore
        public OutlineParams getOutlineParams() {
            OutlineParams op = new OutlineParams();
            op.sizePro = (int) (width * 100);
            op.color = Color.parseColor(color);
            return op;
        }

        @JsonIgnore
        public void initTextExtra(TextExtra textExtra) {
            textExtra.strokeW = (int) (width * 100);
            textExtra.strokeColor = Color.parseColor(color);
        }
    }

    /**
     * Eight adjust values, each defaulting to 0.5, which is also what remains when the constructor
     * receives a null Adjust.
     */
    public static class SPAdjustModel {
        public float shadows = .5f;
        public float vibrance = .5f;
        public float exposure = .5f;
        public float brightness = .5f;
        public float saturation = .5f;
        public float contrast = .5f;
        public float hue = .5f;
        public float highlights = .5f;

        public SPAdjustModel() {
        }

        public SPAdjustModel(Adjust adjust) {
            if (adjust != null) {
                shadows = adjust.getShadowPercent();
                vibrance = adjust.getVibrancePercent();
                exposure = adjust.getExposurePercent();
                brightness = adjust.getBrightPercent();
                saturation = adjust.getSatuationPercent();
                contrast = adjust.getContrastPercent();
                hue = adjust.getHuePercent();
                highlights = adjust.getHightlightPercent();
            }
        }

        /**
         * Multiplies each value by 200 and truncates, so the default 0.5 becomes 100 and 1.0
         * becomes 200.
         */
        @JsonIgnore
        public Adjust getAdjust() {
            Adjust adjust = new Adjust();
            adjust.shadow = (int) (shadows * 200);
            adjust.vibrance = (int) (vibrance * 200);
            adjust.exposure = (int) (exposure * 200);
            adjust.brightness = (int) (brightness * 200);
            adjust.satuation = (int) (saturation * 200);
            adjust.contrast = (int) (contrast * 200);
            adjust.hue = (int) (hue * 200);
            adjust.hightlight = (int) (highlights * 200);
            return adjust;
        }
    }

    /**
     * Crop rectangle with size, position and angle in the shared format, plus a ratio string that
     * getClipPos does not read.
     */
    public static class SPCropModel {
        public float angle;
        public float w;
        public float h;
        public float x;
        public float y;

        public String ratio;

        /**
         * Builds a ClipPos that pivots on its center, (0.5, 0.5), from the stored size and
         * position; an angle of 30 becomes a rotation of -30.
         */
        @JsonIgnore
        public ClipPos getClipPos() {
            ClipPos tClip = new ClipPos();
            tClip.setSPivot(.5f, .5f);
            tClip.setSSize(w, h);
            tClip.setSPos(x, y);
            //角度反过来赋值
            tClip.setRotation(-angle);
            return tClip;
        }
    }

    /**
     * Source-only annotation that groups the alignment strings and marks String fields meant to
     * hold one of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SPAlignment {
        String CENTER = "center";
        String LEFT = "left";
        String RIGHT = "right";
    }
}
