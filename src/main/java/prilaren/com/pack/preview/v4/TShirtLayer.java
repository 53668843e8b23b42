/*
 * Holds the state for drawing a garment model. The project, animation listener and scene are fixed
 * at construction, while the adjust layer, colour clip, source and time are set by later calls.
 * Only one adjust layer can be held at a time.
 */
package prilaren.com.pack.preview.v4;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.layer.ImageLayer;
import com.media.composition.node.Layer;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.clip.ImageColorClip;

/**
 * Draws a model template (a 3D garment) with the template layer as its texture. An attached
 * adjust layer and the colour clip are applied to the model's surface.
 */
public class TShirtLayer extends Layer {

    private final Project project;
    private final AnimationLayerHost.AnimationListener animationListener;
    private final String scene;
    private ImageLayer adjustLayer;
    private ImageColorClip colorClip;
    private ContainerLayer source;
    private long timeUs;

    /**
     * @param scene where the layer is shown, e.g. "edit"
     */
    public TShirtLayer(Project project, FrameCache frameCache,
                       AnimationLayerHost.AnimationListener animationListener, String scene) {
        super(frameCache);
        this.project = project;
        this.animationListener = animationListener;
        this.scene = scene;
    }

    /**
     * Takes the adjust layer onto the model's surface.
     *
     * @return false when a layer is already attached, so the caller keeps its own
     */
    public boolean attachAdjustLayer(ImageLayer adjustLayer) {
        // Passing the layer already held returns true again, so repeated attaches are harmless.
        // While a layer is held, null is refused too, so this method cannot detach it.
        if (this.adjustLayer != null && this.adjustLayer != adjustLayer) {
            return false;
        }
        this.adjustLayer = adjustLayer;
        return true;
    }

    public void updateColorClip(ImageColorClip colorClip) {
        // Replaces any earlier clip; null clears it.
        this.colorClip = colorClip;
    }

    /**
     * Takes the frame at timeUs with source as the model's texture; the engine stand-in draws
     * nothing.
     */
    public void renderFrame(ContainerLayer source, long timeUs) {
        this.source = source;
        this.timeUs = timeUs;
    }
}
