/*
 * Adds a mesh, a design and the starting media to a MediaClip. The id constructor records the
 * given media as the default, and isDefault compares the current media with it.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.template.MeshData;

/**
 * An image clip. It may be warped by a mesh, and its image may be made from a design of its own
 * (the design is kept so it can be edited again). defaultMediaMetadata is the image the clip was
 * made with (a template's own image). A clone shares the mesh and the design.
 */
public class ImageClip extends MediaClip {
    @Nullable
    public MeshData meshData;
    @Nullable
    public ClipDesign clipDesign;
    @Nullable
    public MediaMetadata defaultMediaMetadata;

    /**
     * The no-arg constructor leaves defaultMediaMetadata null, so its value has to come from saved
     * JSON.
     */
    public ImageClip() {
    }

    public ImageClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
        // Both fields hold the same object. setMediaMetadata later replaces only mediaMetadata,
        // which is what makes isDefault turn false.
        this.defaultMediaMetadata = mediaMetadata;
    }

    /**
     * True while the clip still shows the image it was made with.
     */
    @JsonIgnore
    public boolean isDefault() {
        // Uses MediaMetadata.equals. Two nulls also count as default, as for a clip made without
        // an image.
        return Objects.equals(mediaMetadata, defaultMediaMetadata);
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
