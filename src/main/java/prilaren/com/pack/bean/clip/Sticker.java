/*
 * Pairs a clip with its params in canvas space and the layer that draws it. The two-argument
 * constructor leaves layer null until setLayer is called.
 */
package prilaren.com.pack.bean.clip;

import com.media.composition.node.Layer;

/**
 * A clip on the canvas with the layer that draws it. params are the layer's params in canvas
 * coordinates (the clip keeps its own relative to its parent).
 */
public class Sticker {
    public VisibilityParams params;
    public ClipBase clip;
    public Layer layer;

    public Sticker(VisibilityParams params, ClipBase clip) {
        this.params = params;
        this.clip = clip;
    }

    public Sticker(VisibilityParams params, ClipBase clip, Layer layer) {
        this(params, clip);
        this.layer = layer;
    }

    public void setParams(VisibilityParams params) {
        this.params = params;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }
}
