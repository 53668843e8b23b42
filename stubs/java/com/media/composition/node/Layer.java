// Stand-in for the GL render engine: a node of the layer tree with its placement and draw state; drawing does nothing.
package com.media.composition.node;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.frame.TextureUpdater;
import com.prilaren.vavcomposition.utils.entity.AreaF;

/**
 * Position, size and pivot are in the parent's coordinates; rotation (degrees) and flips turn
 * about the pivot.
 */
public abstract class Layer {

    protected final FrameCache frameCache;
    private String name;
    private float x;
    private float y;
    private float width;
    private float height;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private boolean hFlip;
    private boolean vFlip;
    private float opacity = 1f;
    private boolean visible = true;
    private boolean offscreen;
    private TextureUpdater textureUpdater;
    LayerGroup parent;

    protected Layer(FrameCache frameCache) {
        this.frameCache = frameCache;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setHFlip(boolean hFlip) {
        this.hFlip = hFlip;
    }

    public void setVFlip(boolean vFlip) {
        this.vFlip = vFlip;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * While set, the layer is drawn on its own, as into a bitmap of just this layer.
     */
    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    /**
     * Moves the layer to the top of its parent's children, so it draws above the others.
     */
    public void bringToFront() {
        LayerGroup group = parent;
        if (group != null) {
            group.removeChild(this);
            group.addChild(this);
        }
    }

    /**
     * Takes the layer out of its parent; with release, frees it as well.
     */
    public void removeFromParent(boolean release) {
        if (release) {
            release();
        } else if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * Draws the layer into area of the frame. The stand-in draws nothing.
     */
    public void render(RenderState target, AreaF area) {
    }

    /**
     * The transform of the layer's content texture, or null for none.
     */
    public void setContentTransform(TextureUpdater textureUpdater) {
        this.textureUpdater = textureUpdater;
    }

    public TextureUpdater getTextureUpdater() {
        return textureUpdater;
    }

    /**
     * The group this layer is a child of, or null.
     */
    public LayerGroup getParent() {
        return parent;
    }

    /**
     * Frees the layer and takes it out of its parent.
     */
    public void release() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * Draws the layer into the target. The stand-in draws nothing.
     */
    public void render(RenderState target) {
    }
}
