package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

/**
 * The glow effect of a layer; the engine draws it.
 */
public class GlowEffect extends Effect {
}
