package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

/**
 * The blur effect of a layer; the engine draws it.
 */
public class BlurEffect extends Effect {
}
