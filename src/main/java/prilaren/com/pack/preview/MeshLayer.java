/*
 * Carries the mesh data and edit settings of an image material: the constructor sets the inner
 * mesh, setMeshData replaces the inner and outer meshes together, and the width and height come
 * from the inner mesh's original size.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;

import com.media.composition.layer.material.ImageMaterial;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.template.MeshData;

/**
 * An image material warped onto a mesh. The outer mesh, when set, is drawn around it in the mesh
 * colour while the mesh is edited; crop points cut the image to four corners.
 */
public class MeshLayer extends ImageMaterial {

    MeshData meshData;
    MeshData outerMeshData;
    int color;
    private float[] cropPoints;

    public MeshLayer(Bitmap bitmap, int maxArea, MediaMetadata mediaMetadata, MeshData meshData) {
        super(bitmap, maxArea, mediaMetadata);
        this.meshData = meshData;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * A null outer mesh means no outline is drawn around the material.
     */
    public void setMeshData(MeshData meshData, MeshData outerMeshData) {
        this.meshData = meshData;
        this.outerMeshData = outerMeshData;
    }

    public void setCropPoints(float[] cropPoints) {
        this.cropPoints = cropPoints;
    }

    /**
     * The width of the image the mesh is laid over.
     */
    public float getWidth() {
        // Reads meshData, so a mesh must be set before this is called.
        return meshData.originWidth;
    }

    public float getHeight() {
        return meshData.originHeight;
    }
}
