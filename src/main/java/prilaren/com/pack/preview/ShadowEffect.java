package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

/**
 * The shadow effect of a layer; the engine draws it.
 */
public class ShadowEffect extends Effect {
}
