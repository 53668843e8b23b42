/*
 * Base of all clip kinds: holds an id, a parent link into an IClipParent tree, the placement in
 * visibilityParams (area and opacity), an optional showVisibilityParams, and optional effect
 * settings such as crop, shadow, outline, feather, eraser, adjust, filter and an overlay image or
 * colour. Jackson writes a classTypeName property naming the concrete subclass and reads it back
 * to pick one of the listed types. The parent link is not serialized; ClipGroup restores it when
 * its children are set. The update methods edit the area in place, clone makes a detached copy
 * with its own nested settings, and equality rests on class and id alone.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Rectangle;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.filters.Filter;

/**
 * Each name here must match a subclass that can appear in saved data; Jackson cannot read back a
 * classTypeName that is not listed.
 */
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        property = "classTypeName",
        use = JsonTypeInfo.Id.NAME
)
@JsonSubTypes({@JsonSubTypes.Type(
        name = "ClipGroup",
        value = ClipGroup.class
), @JsonSubTypes.Type(
        name = "ColorClip",
        value = ColorClip.class
), @JsonSubTypes.Type(
        name = "MediaClip",
        value = MediaClip.class
), @JsonSubTypes.Type(
        name = "ImageClip",
        value = ImageClip.class
), @JsonSubTypes.Type(
        name = "ImageBoxClip",
        value = ImageBoxClip.class
), @JsonSubTypes.Type(
        name = "ImageColorClip",
        value = ImageColorClip.class
), @JsonSubTypes.Type(
        name = "ImageBgClip",
        value = ImageBgClip.class
), @JsonSubTypes.Type(
        name = "TextClip",
        value = TextClip.class
), @JsonSubTypes.Type(
        name = "DoodleClip",
        value = DoodleClip.class
), @JsonSubTypes.Type(
        name = "SymbolClip",
        value = SymbolClip.class
), @JsonSubTypes.Type(
        name = "GraphicClip",
        value = GraphicClip.class
), @JsonSubTypes.Type(
        name = "AidClip",
        value = AidClip.class
), @JsonSubTypes.Type(
        name = "BgAdjustClip",
        value = BgAdjustClip.class
), @JsonSubTypes.Type(
        name = "BrushClip",
        value = BrushClip.class
)})
public abstract class ClipBase implements Cloneable {
    // The only field used by equals and hashCode here, so ids must differ among clips that are
    // compared or kept in sets.
    public int id;
    public boolean canReplace;
    // Kept out of JSON so the group-to-child cycle is not written; ClipGroup sets it when a child
    // is added or set and clears it on removal.
    @JsonIgnore
    IClipParent parent;
    // Created by every constructor, and every update method below writes its area in place.
    public VisibilityParams visibilityParams;
    @Nullable
    public VisibilityParams showVisibilityParams;

    @Nullable
    public Rectangle cropRect;
    @Nullable
    public Rectangle oriContentRect;
    @Nullable
    public ShadowParams shadowParams;
    @Nullable
    public OutlineParams outlineParams;
    @Nullable
    public FeatherParams featherParams;
    @Nullable
    public EraserParams eraserParams;
    @Nullable
    public Adjust adjust;
    @Nullable
    public Filter filter;

    @Nullable
    public MediaMetadata overlayMetadata;
    // A value of 0 together with a null overlayMetadata means no overlay; see isOverlayNone.
    public int overlayColor=0;
    public boolean canColor;

    public ClipBase() {
        this(0);
    }

    // Each constructor creates a fresh VisibilityParams, so getVisibilityParams returns non-null
    // unless a setter replaces it.
    public ClipBase(int id){
        this.id = id;
        visibilityParams=new VisibilityParams();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public IClipParent getParent() {
        return parent;
    }

    public void setParent(IClipParent parent) {
        this.parent = parent;
    }

    // Does nothing for a clip without a parent; otherwise the parent decides, and ClipGroup moves
    // the clip to its last index.
    public void bringToFront() {
        IClipParent parent = getParent();
        if (parent != null) {
            parent.bringChildToFront(this);
        }
    }

    public void bringTo(int toIndex) {
        IClipParent parent = getParent();
        if (parent != null) {
            parent.bringChildTo(toIndex, this);
        }
    }

    @Nullable
    @Override
    public ClipBase clone() {
        // Mutable settings are copied one by one so edits to the copy do not reach the original;
        // filter is the setting left shared by reference.
        ClipBase clip = null;
        try {
            clip = (ClipBase)super.clone();
            clip.id = this.id;
            clip.visibilityParams = new VisibilityParams(visibilityParams);
            if (this.showVisibilityParams != null) {
                clip.showVisibilityParams = new VisibilityParams(this.showVisibilityParams);
            }
            // The copy has no parent yet, so it can be added to a group.
            clip.parent = null;
            if (cropRect != null) {
                clip.cropRect = this.cropRect.clone();
            }
            if (oriContentRect != null) {
                clip.oriContentRect = oriContentRect.clone();
            }
            if (eraserParams != null) {
                clip.eraserParams = eraserParams.clone();
            }
            clip.filter = filter;
            if (adjust != null) {
                clip.adjust = adjust.clone();
            }
            if (shadowParams != null) {
                clip.shadowParams = new ShadowParams(shadowParams);
            }
            if (outlineParams != null) {
                clip.outlineParams = new OutlineParams(outlineParams);
            }
            if (featherParams != null) {
                clip.featherParams = new FeatherParams(featherParams);
            }
            if (overlayMetadata != null) {
                // The copy is built from the media type, file path and source alone.
                clip.overlayMetadata = new MediaMetadata(overlayMetadata.mediaType,overlayMetadata.filePath,overlayMetadata.fileFrom);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clip;
    }

    // Scales position only, e.g. x 10 and y 20 with scales 2 and 0.5 become 20 and 10; size and
    // rotation stay as they are.
    public void updatePosParams(float scaleX,float scaleY) {
        AreaF area = visibilityParams.area;
        float x = area.x * scaleX;
        float y = area.y * scaleY;
        area.setPos(x, y);
    }
    // Scales width and height only; position and rotation stay as they are.
    public void updateSizeParams(float scaleX,float scaleY) {
        AreaF area = visibilityParams.area;
        float w = area.w * scaleX;
        float h = area.h * scaleY;
        area.setSize(w, h);
    }

    // Scales position and size together; rotation and opacity are left untouched.
    public void updateClipParams(float scaleX,float scaleY) {
        AreaF area = visibilityParams.area;
        float x = area.x * scaleX;
        float y = area.y * scaleY;
        float w = area.w * scaleX;
        float h = area.h * scaleY;
        area.setPos(x, y);
        area.setSize(w, h);
    }

    // Sets absolute position and size; rotation and opacity keep their values.
    public void updateClipParams(float x,float y,float w,float h) {
        AreaF area = visibilityParams.area;
        area.setPos(x, y);
        area.setSize(w, h);
    }

    public void updateClipParams(float x,float y,float w,float h,float rotation) {
        AreaF area = visibilityParams.area;
        area.setPos(x, y);
        area.setSize(w, h);
        area.r(rotation);
    }

    public void updateClipParams(float x,float y,float w,float h,float rotation,float opacity) {
        AreaF area = visibilityParams.area;
        area.setPos(x, y);
        area.setSize(w, h);
        area.r(rotation);
        visibilityParams.opacity = opacity;
    }

    // Skips a clip with no show params, unlike the absolute overload below, which creates them.
    public void updateShowClipParams(float scaleX,float scaleY) {
        if (showVisibilityParams == null) {
            return;
        }
        AreaF area = showVisibilityParams.area;
        float x = area.x * scaleX;
        float y = area.y * scaleY;
        float w = area.w * scaleX;
        float h = area.h * scaleY;
        area.setPos(x, y);
        area.setSize(w, h);
    }

    // Creates the show params on first use, so after this call getShowVisibilityParams is
    // non-null.
    public void updateShowClipParams(float x,float y,float w,float h,float r) {
        if (showVisibilityParams == null) {
            showVisibilityParams = new VisibilityParams();
        }
        AreaF area = showVisibilityParams.area;
        area.setPos(x, y);
        area.setSize(w, h);
        area.r(r);
    }
    @Nullable
    public EraserParams getEraserParams() {
        return eraserParams;
    }
    public void setEraserParams(@Nullable EraserParams eraserParams) {
        this.eraserParams = eraserParams;
    }
    @Nullable
    public Adjust getAdjust() {
        return adjust;
    }
    public void setAdjust(@Nullable Adjust adjust) {
        this.adjust = adjust;
    }
    @Nullable
    public Rectangle getCropRect() {
        return cropRect;
    }


    public void setCropRect(@Nullable Rectangle cropRect) {
        this.cropRect = cropRect;
    }

    @Nullable
    public Rectangle getOriContentRect() {
        return oriContentRect;
    }

    public void setOriContentRect(@Nullable Rectangle oriContentRect) {
        this.oriContentRect = oriContentRect;
    }

    @Nullable
    public ShadowParams getShadowParams() {
        return shadowParams;
    }

    public void setShadowParams(@Nullable ShadowParams shadowParams) {
        this.shadowParams = shadowParams;
    }

    @Nullable
    public OutlineParams getOutlineParams() {
        return outlineParams;
    }

    public void setOutlineParams(@Nullable OutlineParams outlineParams) {
        this.outlineParams = outlineParams;
    }

    @Nullable
    public FeatherParams getFeatherParams() {
        return featherParams;
    }

    public void setFeatherParams(@Nullable FeatherParams featherParams) {
        this.featherParams = featherParams;
    }

    @Nullable
    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @NonNull
    public VisibilityParams getVisibilityParams() {
        return this.visibilityParams;
    }


    public void setVisibilityParams(VisibilityParams visibilityParams) {
        this.visibilityParams = visibilityParams;
    }

    @Nullable
    public VisibilityParams getShowVisibilityParams() {
        return showVisibilityParams;
    }

    public void setShowVisibilityParams(VisibilityParams showVisibilityParams) {
        this.showVisibilityParams = showVisibilityParams;
    }

    @Nullable
    public MediaMetadata getOverlayMetadata() {
        return overlayMetadata;
    }

    public void setOverlayMetadata(@Nullable MediaMetadata metadata) {
        this.overlayMetadata = metadata;
    }

    @Nullable
    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setCanColor(boolean canColor) {
        this.canColor = canColor;
    }

    @Nullable
    public boolean isCanColor() {
        return canColor;
    }

    // Keeps the clip's current canColor flag.
    public void setOverlayImageColor(MediaMetadata metadata, int color){
        this.setOverlayImageColor(metadata,color,canColor);
    }

    public void setOverlayImageColor(MediaMetadata metadata, int color, boolean canColor){
        overlayMetadata = metadata;
        overlayColor = color;
        this.canColor = canColor;
    }

    @JsonIgnore
    public boolean isOverlayNone(){
        // No overlay means no metadata and colour 0; a colour of 0 with metadata still counts as
        // an overlay.
        return overlayMetadata == null && overlayColor == 0;
    }

    @JsonIgnore
    public boolean isOverlayDataSame(ClipBase target){
        // A null target never matches, and canColor is not compared.
        if (target == null){
            return false;
        }
        return target.overlayColor == this.overlayColor && Objects.equals(this.overlayMetadata,target.overlayMetadata);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClipBase clipBase = (ClipBase) o;
        // Only class and id count, so two clips of one kind with the same id are equal whatever
        // their settings; subclasses may compare more, as BgAdjustClip does.
        return id == clipBase.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
