package prilaren.com.pack.preview.v4;

/**
 * Hosts the animation of a model template's layer.
 */
public class AnimationLayerHost {

    /**
     * Told about the model layer's animation; the editor only passes it on to the layer.
     */
    public interface AnimationListener {
    }
}
