/*
 * Describes one background widget for a shared project: its id, a material file name or a color,
 * and four adjust values. create pairs the background clip with the BgAdjustClip in bgGroup whose
 * index equals childIdx. AdjustParam converts between an Adjust and fractions that getAdjust
 * scales back by 200.
 */
package prilaren.com.pack.bean.share.spbean;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.utils.FileUtils;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.share.ShareProject;

public class SPWidgetInfo {
    public String widgetId;
    //素材名称
    public String materialName;
    //颜色
    public String color;

    public AdjustParam adjustParam;

    /**
     * Returns null only when the clip has no color and no matching non-default adjust. If several
     * BgAdjustClips share childIdx, the last non-default one wins.
     */
    @Nullable
    public static SPWidgetInfo create(@NonNull ImageColorClip bgClip, String widgetId, ClipGroup bgGroup, int childIdx) {
        Adjust adjust = null;
        if (bgGroup != null && bgGroup.getChildCount() > 0) {
            for (int i = 0; i < bgGroup.getChildCount(); i++) {
                ClipBase childClip = bgGroup.getChildAt(i);
                if (childClip instanceof BgAdjustClip) {
                    int linkClipIndex = ((BgAdjustClip) childClip).index;
                    if (linkClipIndex == childIdx) {
                        if (childClip.getAdjust() != null && !childClip.getAdjust().isDefault()) {
                            adjust = childClip.getAdjust();
                        }
                    }
                }
            }
        }
        if (bgClip.isNoColor() && adjust == null) {
            return null;
        }
        SPWidgetInfo widgetInfo = new SPWidgetInfo();
        widgetInfo.widgetId = widgetId;
        // A material file takes precedence over the color, and a transparent color leaves both
        // fields null.
        if (bgClip.mediaMetadata != null) {
            widgetInfo.materialName = FileUtils.getFileName(bgClip.mediaMetadata.filePath);
        } else if (bgClip.color != Color.TRANSPARENT) {
            widgetInfo.color = ShareProject.getColorString(bgClip.color);
        }
        if (adjust != null) {
            widgetInfo.adjustParam = new AdjustParam(adjust);
        }
        return widgetInfo;
    }


    /**
     * Keeps only brightness, saturation, shadows and highlights, each defaulting to 0.5.
     */
    public static class AdjustParam {
        public float brightness = .5f;
        public float saturation = .5f;
        public float shadows = .5f;
        public float highlights = .5f;

        public AdjustParam() {
        }

        public AdjustParam(Adjust adjust) {
            if (adjust != null) {
                brightness = adjust.getBrightPercent();
                saturation = adjust.getSatuationPercent();
                shadows = adjust.getShadowPercent();
                highlights = adjust.getHightlightPercent();
            }
        }

        /**
         * Scales each value by 200 and truncates, so 0.5 gives 100. The other Adjust fields keep
         * whatever new Adjust() sets.
         */
        public Adjust getAdjust() {
            Adjust adjust = new Adjust();
            adjust.brightness = (int) (brightness * 200);
            adjust.satuation = (int) (saturation * 200);
            adjust.shadow = (int) (shadows * 200);
            adjust.hightlight = (int) (highlights * 200);
            return adjust;
        }
    }
}
