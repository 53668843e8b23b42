/*
 * A clip kind that extends AidClip with an index and can be built with an Adjust, which it stores
 * in the adjust field inherited from ClipBase. It overrides the clipDesign and meshData accessors
 * as plain field access and widens equality to cover those two values and adjust.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.template.MeshData;

public class BgAdjustClip extends AidClip {

    /**
     * Not part of equals or hashCode, so two clips that differ only in index compare equal.
     */
    public int index;

    public BgAdjustClip() {
        super();
    }

    public BgAdjustClip(int id, @NonNull MediaMetadata templateMetadata) {
        super(id, templateMetadata);
    }
    public BgAdjustClip(int id,@NonNull MediaMetadata templateMetadata,int index) {
        super(id, templateMetadata);
        this.index = index;
    }


    public BgAdjustClip(int id, int index,@NonNull MediaMetadata templateMetadata,@NonNull Adjust adjust) {
        super(id, templateMetadata);
        this.index = index;
        this.adjust = adjust;
    }

    @Override
    public void setClipDesign(@Nullable ClipDesign clipDesign) {
        this.clipDesign = clipDesign;
    }

    @Override
    public void setMeshData(@Nullable MeshData meshData) {
        this.meshData = meshData;
    }

    @Override
    @Nullable
    public ClipDesign getClipDesign() {
        return clipDesign;
    }

    @Override
    @Nullable
    public MeshData getMeshData() {
        return meshData;
    }
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The class check and the parent's own comparison run first; then design, mesh and adjust
        // are compared by value with Objects.equals.
        if (!super.equals(o)) return false;
        BgAdjustClip that = (BgAdjustClip) o;
        return Objects.equals(clipDesign, that.clipDesign) &&
                Objects.equals(meshData, that.meshData)&&
                Objects.equals(adjust,that.adjust);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), clipDesign, meshData, adjust);
    }
}
