package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.template.MeshData;

/**
 * An image clip. It may be warped by a mesh, and its image may be made from a design of its own
 * (the design is kept so it can be edited again). A clone shares the mesh and the design.
 */
public class ImageClip extends MediaClip {
    @Nullable
    public MeshData meshData;
    @Nullable
    public ClipDesign clipDesign;

    public ImageClip() {
    }

    public ImageClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }

    @Nullable
    public MeshData getMeshData() {
        return meshData;
    }

    public void setMeshData(@Nullable MeshData meshData) {
        this.meshData = meshData;
    }

    @Nullable
    public ClipDesign getClipDesign() {
        return clipDesign;
    }

    public void setClipDesign(@Nullable ClipDesign clipDesign) {
        this.clipDesign = clipDesign;
    }
}
