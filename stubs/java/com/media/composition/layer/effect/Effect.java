// Stand-in for the GL render engine: base of the passes in a layer's effect list.
package com.media.composition.layer.effect;

public abstract class Effect {
}
