// Stand-in for the GL render engine: a group layer that lays out text in a content box.
package com.media.composition.layer;

import com.media.composition.gl.cache.FrameCache;

/**
 * The content box is the rectangle the text is laid out in, in the layer's coordinates.
 */
public class TextLayer extends ContainerLayer {

    private float contentX;
    private float contentY;
    private float contentWidth;
    private float contentHeight;
    private String text;
    private boolean layoutDirty;

    public TextLayer(FrameCache frameCache) {
        super(frameCache);
    }

    /**
     * The text laid out in the content box.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setContentSize(float width, float height) {
        contentWidth = width;
        contentHeight = height;
    }

    public void setContentPosition(float x, float y) {
        contentX = x;
        contentY = y;
    }

    public float getContentX() {
        return contentX;
    }

    public float getContentY() {
        return contentY;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    /**
     * Marks the text to be laid out again in the content box before the next draw.
     */
    public void setLayoutDirty(boolean layoutDirty) {
        this.layoutDirty = layoutDirty;
    }

    public float getContentCenterX() {
        return contentX + contentWidth / 2f;
    }

    public float getContentCenterY() {
        return contentY + contentHeight / 2f;
    }
}
