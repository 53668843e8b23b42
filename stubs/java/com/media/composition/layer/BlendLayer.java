// Stand-in for the GL render engine: a layer drawn from a material, through one filter and an optional mask, with an ordered effect list.
package com.media.composition.layer;

import com.media.composition.filter.LayerFilter;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.effect.Effect;
import com.media.composition.layer.material.Material;
import com.media.composition.node.Layer;

import java.util.ArrayList;
import java.util.List;

public abstract class BlendLayer extends Layer {

    private Material material;
    private LayerFilter filter;
    private LayerFilter maskFilter;
    private final List<Effect> effects = new ArrayList<>();

    protected BlendLayer(FrameCache frameCache) {
        super(frameCache);
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    /**
     * The filter the layer is drawn through (a blend mode or a special pass); null for none.
     */
    public void setFilter(LayerFilter filter) {
        this.filter = filter;
    }

    public LayerFilter getFilter() {
        return filter;
    }

    /**
     * The filter that masks the layer; null for none.
     */
    public void setMaskFilter(LayerFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    /**
     * The effects in the order they are applied; the list itself, so changes show at once.
     */
    public List<Effect> getEffects() {
        return effects;
    }

    public void addEffect(Effect effect) {
        effects.add(effect);
    }

    public void insertEffect(int index, Effect effect) {
        effects.add(index, effect);
    }

    public void removeEffect(Effect effect) {
        effects.remove(effect);
    }

    public void clearEffects() {
        effects.clear();
    }

    /**
     * Redraws the effects after their settings changed inside. The stand-in keeps no drawn
     * content, so there is nothing to redraw.
     */
    public void notifyEffectsChanged() {
    }
}
