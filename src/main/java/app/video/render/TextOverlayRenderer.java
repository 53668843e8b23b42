/*
 * Draws a text overlay on an Android Canvas that belongs to the base class's Surface. It then
 * latches that surface into an external texture and draws the texture through the GL pipeline into
 * the given RenderState, with optional flips and alpha. Setters store style values, drop the
 * cached StaticLayout when the value affects measuring, and ask the layer to re-render;
 * renderFrame rebuilds the layout lazily. When curveMode is 0 the layout is scaled and centred as
 * a flat block; any other value hands drawing to the inner CircularLayout, which bends each line
 * around concentric arcs. textPaint is shared state: buildLayout overwrites its style, and
 * drawCircularText changes its size for a moment and sets its alignment.
 */
package app.video.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;

import androidx.annotation.NonNull;

import app.core.common.layout.LayoutUtils;
import app.core.video.view.GeometryUtils;
import app.core.video.view.Layer;
import app.core.video.gl.GlHelper;
import app.core.video.gl.texture.RenderState;
import app.core.video.gl.texture.TextureUpdater;
import app.core.video.gl.cache.FrameCache;
import app.core.video.util.lang.ObjectUtils;

public class TextOverlayRenderer extends BaseRenderer {
    //==============SETTING VARIABLE START=====================
    private float textSize;
    /**
     * Blur radius of a glow drawn in the text colour with no offset; it is applied to the paint on
     * every frame.
     */
    private float shadowRadius;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private float lineSpacingMultiplier = 1f;
    private float lineSpacingExtra = 0f;
    /**
     * When true the flat block may use only 70% of the canvas width; the same flag is also passed
     * to StaticLayout as includepad.
     */
    private boolean compactWidth = true;
    private float letterSpacing = 0f;
    private float strokeWidth = 0f;
    private Paint.Style paintStyle = Paint.Style.FILL;
    /**
     * 0 draws flat text. Negative values place lines along the bottom of circles and positive
     * values along the top. Exactly -100 or 100 lets a nearly closed band widen to 359 degrees.
     */
    private int curveMode;
    /**
     * Scratch paths, reset for every line in drawCircularText.
     */
    private Path circlePath = new Path();
    private Path outlinePath = new Path();
    private int strokeColor = Color.TRANSPARENT;

    //==============SETTING VARIABLE END=====================

    private Typeface typeface;
    /**
     * Scratch rect reused by setLineBounds for every line of every flat frame.
     */
    private final Rect textBounds = new Rect();
    /**
     * Last buffer size pushed to surfaceTexture; zeroed on release so the next frame resizes
     * again.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Receives the surface texture's transform after each latch and is copied into the pipeline's
     * texture matrix.
     */
    private final TextureUpdater textureMatrix = new TextureUpdater();
    /**
     * Cached layout; null means renderFrame must rebuild it before any drawing, including the
     * curved drawing that reads its line widths.
     */
    private StaticLayout layout;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the box or arc band drawn behind each line in strokeColor, which starts transparent.
     */
    private final TextPaint outlinePaint;
    private String text = "Test";
    /**
     * Text split on newlines, used only by curved drawing, where index i is paired with layout
     * line i.
     */
    private String[] lines = text.split("\n");
    private CircularLayout circularLayout;

    private int textColor = Color.WHITE;


    /**
     * textSize starts from the paint's default size, so the first setTextSize comparison is made
     * against what the paint really uses.
     */
    public TextOverlayRenderer() {
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface = Typeface.DEFAULT);
        textSize = textPaint.getTextSize();
        outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With FILL_AND_STROKE, this 10 px stroke enlarges every box and band by 5 px on each
        // side.
        outlinePaint.setStrokeWidth(10f);
        circularLayout = new CircularLayout();

    }


    /**
     * Applies every style argument to textPaint before measuring, so the layout and later draws
     * with that paint agree; the caller's paint is changed. spacingMultAdd is the extra line
     * spacing in pixels. When onLayoutSizeF is non-null, its first slot receives the widest-line
     * width and the layout height.
     */
    public static StaticLayout buildLayout(SizeF[] onLayoutSizeF, String text, @NonNull TextPaint textPaint,
                                           int maxTextWidth, Layout.Alignment alignment,
                                           float spacingMult, float spacingMultAdd, boolean includepad,
                                           float textSize, Typeface typeface, float letterSpacing, float strokeWidth, Paint.Style paintStyle) {
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(paintStyle);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setLetterSpacing(letterSpacing);
        StaticLayout layout = new StaticLayout(text, 0, text.length(), textPaint, maxTextWidth,
                alignment, spacingMult, spacingMultAdd, includepad);
        if (onLayoutSizeF != null)
            onLayoutSizeF[0] = new SizeF(LayoutUtils.maxLineWidth(layout), layout.getHeight());
        return layout;
    }

    /**
     * getTextBounds reports ink bounds relative to the baseline origin; adding the line's baseline
     * y and left x moves them into layout coordinates. Example: top -30 and bottom 8 on a baseline
     * of 40 become 10 and 48. If the line text is not a String, lineBounds keeps its earlier
     * contents and is only shifted.
     */
    private static void setLineBounds(StaticLayout layout, int line, Rect lineBounds) {
        int startLineAt = layout.getLineStart(line);
        int endLineAt = layout.getLineEnd(line);
        CharSequence seq = layout.getText().subSequence(startLineAt, endLineAt);
        if (seq instanceof String)
            layout.getPaint().getTextBounds((String) seq, 0, seq.length(), lineBounds);
        int baseline = layout.getLineBaseline(line);
        lineBounds.top += baseline;
        lineBounds.bottom += baseline;
        float left = layout.getLineLeft(line);
        lineBounds.left += left;
        lineBounds.right += left;
    }

    /**
     * Height of the tight ink bounds of one layout line, not its line box, and 0 when the text is
     * not a String; curved drawing uses it as the thickness of the band behind the text.
     */
    private float measureLineHeight(StaticLayout layout, int line) {
        Rect tBounds = new Rect();
        int startLineAt = layout.getLineStart(line);
        int endLineAt = layout.getLineEnd(line);
        CharSequence seq = layout.getText().subSequence(startLineAt, endLineAt);
        if (seq instanceof String)
            layout.getPaint().getTextBounds((String) seq, 0, seq.length(), tBounds);
        return tBounds.height();
    }


    /**
     * Alignment acts only through the layout, so the layout is rebuilt.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment == alignment)
            return;
        this.alignment = alignment;
        layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    /**
     * Stored without an equality check, so every call requests a render; the layout stays cached
     * because bending does not change it.
     */
    public void setCurveMode(int curveMode) {
        this.curveMode = curveMode;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    /**
     * The circle setters only update the inner layout and request no render; they take effect on
     * the next frame.
     */
    public void setRadius(float radius) {
        if (circularLayout != null) {
            circularLayout.radius = radius;
        }
    }

    /**
     * Turning fit off folds the current fit scale into scaleValue through applyScale, so the text
     * keeps its present size.
     */
    public void setFitToCircle(boolean isFitToCircle) {
        if (circularLayout != null) {
            circularLayout.fitEnabled = isFitToCircle;
            if (!isFitToCircle) {
                circularLayout.applyScale();
            }
        }
    }

    /**
     * width and height define circle units; drawCircularText divides the canvas width by width,
     * which is why isCircularReady requires non-zero values.
     */
    public void setCircleSize(float width, float height) {
        if (circularLayout != null) {
            circularLayout.width = width;
            circularLayout.height = height;
        }
    }


    /**
     * Float setters ignore changes under 1e-6, so rounding noise does not force a relayout.
     */
    public void setLetterSpacing(float letterSpacing) {
        if (Math.abs(this.letterSpacing - letterSpacing) < 1e-6f) {
            return;
        }
        this.letterSpacing = letterSpacing;
        this.layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    public void setLineSpacing(float lineSpacing) {
        if (Math.abs(this.lineSpacingExtra - lineSpacing) < 1e-6f) {
            return;
        }
        this.lineSpacingExtra = lineSpacing;
        this.layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }


    /**
     * The shadow is set on the paint at draw time, so the layout stays valid.
     */
    public void setShadowRadius(float shadowRadius) {
        if (Math.abs(this.shadowRadius - shadowRadius) < 1e-6f) {
            return;
        }
        this.shadowRadius = shadowRadius;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    /**
     * Stroke width changes glyph measurement, so the layout is rebuilt.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (Math.abs(this.strokeWidth - strokeWidth) < 1e-6f) {
            return;
        }
        this.strokeWidth = strokeWidth;
        this.layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        if (this.paintStyle == paintStyle) {
            return;
        }
        this.paintStyle = paintStyle;
        this.layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    /**
     * null becomes an empty string. lines is recomputed on every call, even when the text is
     * unchanged and no render is requested.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            layout = null;
            Layer layer = getLayer();
            if (layer != null) {
                layer.requestRender();
            }
        }
        lines = text.split("\n");
    }

    /**
     * Colours are applied in renderFrame, so the layout is kept.
     */
    public void setTextColor(int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;
            Layer layer = getLayer();
            if (layer != null) {
                layer.requestRender();
            }
        }
    }

    public void setStrokeColor(int strokeColor) {
        if (this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            Layer layer = getLayer();
            if (layer != null) {
                layer.requestRender();
            }
        }
    }

    /**
     * Also writes textPaint, because renderFrame passes textPaint.getTextSize() rather than this
     * field into buildLayout.
     */
    public void setTextSize(float textSize) {
        if (Math.abs(this.textSize - textSize) < 1e-6f) {
            return;
        }
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        layout = null;
        Layer layer = getLayer();
        if (layer != null) {
            layer.requestRender();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (!ObjectUtils.equals(this.typeface, typeface)) {
            this.typeface = typeface;
            layout = null;
            Layer layer = getLayer();
            if (layer != null) {
                layer.requestRender();
            }
        }
    }


    /**
     * Zeroing the frame size makes the next renderFrame apply the buffer size again, and clearing
     * the layout forces a rebuild.
     */
    @Override
    public void releaseResources(@NonNull FrameCache cache) {
        super.releaseResources(cache);
        pipeline.destroy();
        frameWidth = 0;
        frameHeight = 0;
        layout = null;
    }

    @Override
    public void onIdle(int textureId) {

    }

    /**
     * Holds the circle geometry (radius, width and height in circle units) and the scale that maps
     * layout-sized text onto it. scaleValue is set by setupScale on a first curved frame or by
     * setViewWidth on each flat frame, and drawn records that it is set. With fit enabled, scale
     * follows later changes in the layer width.
     */
    public class CircularLayout {
        private boolean fitEnabled;
        public boolean drawn;
        public float radius;
        public float width;
        public float height;
        private float baseWidth;
        private float scaleValue;
        private float scale = 1f;


        /**
         * Scales the canvas by scaleX so circle units map to canvas pixels, and scales the text
         * size, radius, line height and spacing by computeScale's factor; both are undone at the
         * end.
         */
        public void drawCircularText(Canvas canvas) {

            // Full font height from the top to the bottom metric, taken before the size change and
            // then multiplied by the same factor.
            int textHeight = (int) (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
            float restoreTextSize = textPaint.getTextSize();
            float scaleX = canvas.getWidth() / width;
            float scale = computeScale(canvas, scaleX);
            textPaint.setTextSize(restoreTextSize * scale);
            float radius = this.radius * scale;
            textHeight *= scale;
            float newLineSpacing = lineSpacingExtra * scale;
            canvas.scale(scaleX, scaleX);
            if (curveMode < 0) {
                // The circle is centred so that the outermost circle's lowest point sits
                // textHeight above the bottom edge. Lines run from last to first: the last line
                // gets the full radius and each earlier line moves inward by one line height plus
                // spacing.
                PointF center = new PointF(width / 2, height - textHeight - radius);
                for (int i = lines.length - 1; i >= 0; i--) {
                    circlePath.reset();
                    outlinePath.reset();
                    float rotateRadius = radius - (textHeight + newLineSpacing) * (lines.length - 1 - i);
                    RectF rect = new RectF(center.x - rotateRadius, center.y - rotateRadius, center.x + rotateRadius, center.y + rotateRadius);
                    // The arc starts at 269 degrees and sweeps 358 degrees counterclockwise, so
                    // its midpoint is at 90 degrees, the bottom of the circle, where centred text
                    // lands.
                    circlePath.addArc(rect, 269f, -358f);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawTextOnPath(lines[i], circlePath, 0, textHeight / 2f, textPaint);
                    if (!TextUtils.isEmpty(lines[i])) {
                        float lineHeight = measureLineHeight(layout, i);
                        // The band's outer edge sits at rotateRadius + textHeight/2 + 5, and the
                        // band reaches inward by the line's ink height.
                        float startR = rotateRadius + textHeight / 2f + 5f - lineHeight;
                        float endR = startR + lineHeight;
                        float length = layout.getLineWidth(i);
                        double circumference = 2 * rotateRadius * Math.PI;
                        // Line width over circumference, in degrees: a 314 px line on radius 100
                        // (circumference about 628) sweeps 180 degrees.
                        float sweepAngle = (float) (length / circumference) * 360f;
                        if (sweepAngle > 340f && curveMode == -100) {
                            sweepAngle = 359f;
                        }
                        // The start angle centres the band on 90 degrees, so a 180-degree sweep
                        // runs from 0 to 180. The second arc comes back along the outer radius,
                        // and arcTo joins the two with straight segments.
                        outlinePath.arcTo(new RectF(center.x - startR, center.y - startR, center.x + startR, center.y + startR), (360f - sweepAngle) / 2f - 90f, sweepAngle);
                        outlinePath.arcTo(new RectF(center.x - endR, center.y - endR, center.x + endR, center.y + endR), (360f - sweepAngle) / 2f - 90f + sweepAngle, -sweepAngle);
                        canvas.drawPath(outlinePath, outlinePaint);
                    }
                }
            } else {
                // The circle's top sits textHeight below the canvas top; the first line gets the
                // full radius and later lines move inward.
                PointF center = new PointF(width / 2, textHeight + radius);
                for (int i = 0; i < lines.length; i++) {
                    circlePath.reset();
                    outlinePath.reset();
                    float rotateRadius = radius - (textHeight + newLineSpacing) * i;
                    RectF rect = new RectF(center.x - rotateRadius, center.y - rotateRadius, center.x + rotateRadius, center.y + rotateRadius);
                    // The arc starts at 91 degrees and sweeps 358 degrees clockwise, putting its
                    // midpoint at 270 degrees, the top of the circle.
                    circlePath.addArc(rect, 91f, 358f);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawTextOnPath(lines[i], circlePath, 0, -10f, textPaint);
                    if (!TextUtils.isEmpty(lines[i])) {
                        float lineHeight = measureLineHeight(layout, i);
                        // The band starts 5 px outside the text path and extends outward by the
                        // line's ink height.
                        float startR = rotateRadius + 5;
                        float endR = startR + lineHeight;
                        float length = layout.getLineWidth(i);
                        float sweepAngle = (float) (length / (2 * rotateRadius * Math.PI)) * 360f;
                        if (sweepAngle > 340f && curveMode == 100) {
                            sweepAngle = 359f;
                        }
                        // (360 - sweep) / 2 + 90 centres the band on 270 degrees; a 180-degree
                        // sweep runs from 180 to 360.
                        outlinePath.arcTo(new RectF(center.x - startR, center.y - startR, center.x + startR, center.y + startR), (360f - sweepAngle) / 2f + 90f, sweepAngle);
                        outlinePath.arcTo(new RectF(center.x - endR, center.y - endR, center.x + endR, center.y + endR), (360f - sweepAngle) / 2f + 90f + sweepAngle, -sweepAngle);
                        canvas.drawPath(outlinePath, outlinePaint);
                    }
                }
            }
            // The scale is undone by its inverse rather than by save/restore, and then the
            // unscaled text size is put back.
            canvas.scale(1 / scaleX, 1 / scaleX);
            textPaint.setTextSize(restoreTextSize);
        }

        /**
         * The factor is scaleValue divided by (layer width / canvas width), divided by scaleX,
         * times the fit scale. Example: scaleValue 0.8, layer 1000, canvas 500, scaleX 2 and scale
         * 1 give 0.8 / 2 / 2 = 0.2. With fit on, baseWidth is the layer width seen on the first
         * call after a reset, so a layer that grows from 500 to 750 gives scale 1.5.
         */
        public float computeScale(Canvas canvas, float scaleX) {
            float size = getLayer().getWidth();
            if (fitEnabled) {
                if (baseWidth == 0) {
                    baseWidth = size;
                }
                scale = size * 1.0f / baseWidth;
            } else {
                applyScale();
            }
            return (float) ((scaleValue / ((float) getLayer().getWidth() / canvas.getWidth()) / scaleX) * scale);
        }

        /**
         * Folds the fit scale into scaleValue and rebases to the current layer width, so the fit
         * starts again from scale 1 without a jump.
         */
        public void applyScale() {
            scaleValue *= scale;
            scale = 1;
            baseWidth = getLayer().getWidth();
        }

        /**
         * baseWidth 0 makes the next fit computation capture the layer width again, and drawn
         * stops renderFrame from redoing this setup.
         */
        public void setupScale(float viewWidth, float outWidth, float scale) {
            scaleValue = (viewWidth / outWidth) * scale;
            baseWidth = 0;
            drawn = true;
        }

        public boolean isConfigured() {
            return width != 0 && height != 0 && radius != 0;
        }

        /**
         * Called on every flat frame, so a later switch to curved mode reuses the flat-mode scale
         * instead of running setupScale.
         */
        public void setViewWidth(int width, float scale) {
            scaleValue = (float) getLayer().getWidth() / width * scale;
            baseWidth = 0;
            drawn = true;
        }
    }

    /**
     * Draws on the Canvas, then posts and latches it, then runs the GL pass; the finally block
     * unlocks the canvas even if drawing throws.
     */
    @Override
    public void renderFrame(@NonNull FrameCache frameCache, @NonNull RenderState st, boolean flipHorizontal, boolean flipVertical, float alpha) {
        // When base resources cannot be created, the target is cleared so it shows nothing.
        if (!initResources()) {
            st.bind();
            GlHelper.clear(0);
            st.unbind();
            Log.e(tag, "onRender: init st res failed.");
            return;
        }

        // The buffer follows the target size, so canvas pixels map one-to-one onto it.
        if (frameWidth != st.width() || frameHeight != st.height()) {
            frameWidth = st.width();
            frameHeight = st.height();
            surfaceTexture.setDefaultBufferSize(frameWidth, frameHeight);
        }
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);

        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            textPaint.setColor(textColor);
            textPaint.setShadowLayer(shadowRadius, 0f, 0f, textColor);
            outlinePaint.setColor(strokeColor);
            // For example, a 1000 px wide canvas with compact width allows a 700 px block.
            int maxLayoutWidth = (int) (canvas.getWidth() * (compactWidth ? 0.7 : 1.0));
            float textWidth;
            if (layout == null) {
                // The first pass has unlimited width, so it breaks only at newlines. Its widest
                // line plus 1, rounded up, becomes the width of the second pass, so alignment acts
                // within the text's own width. A widest line of 199.3 gives a layout 201 wide.
                textWidth = LayoutUtils.maxLineWidth(layout = buildLayout(null, text, textPaint, Integer.MAX_VALUE,
                        alignment, lineSpacingMultiplier, lineSpacingExtra, compactWidth, textPaint.getTextSize(), typeface, letterSpacing, strokeWidth, paintStyle));
                textWidth += 1;
                layout = buildLayout(null, text, textPaint, (int) Math.ceil(textWidth), alignment,
                        lineSpacingMultiplier, lineSpacingExtra, compactWidth, textPaint.getTextSize(), typeface, letterSpacing, strokeWidth, paintStyle);
            } else {
                textWidth = LayoutUtils.maxLineWidth(layout);
            }
            //绘画直线
            if (curveMode == 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                float textHeight = layout.getHeight();
                float scale;
                // Fits the block into maxLayoutWidth by the canvas height while keeping its aspect
                // ratio. On a 1000x500 canvas the limit is 700x500; a 200x50 block has ratio 4 >
                // 1.4, so scale is 700/200 = 3.5.
                if (textWidth * 1f / textHeight > maxLayoutWidth * 1f / canvas.getHeight()) {
                    scale = maxLayoutWidth * 1f / textWidth;
                } else {
                    scale = canvas.getHeight() * 1f / textHeight;
                }
                if (circularLayout != null) {
                    circularLayout.setViewWidth(canvas.getWidth(), scale);
                }
                // This starting value is replaced for the three standard alignments. CENTER and
                // OPPOSITE shift left by half or all of the slack between the layout width and the
                // widest line, which is under 2 px.
                float dx = canvas.getWidth() - maxLayoutWidth;
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    dx = 0;
                } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                    dx = -(layout.getWidth() - textWidth) / 2.0f;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    dx = -(layout.getWidth() - textWidth);
                }
                // These offsets centre the scaled block; with the numbers above, (1000 - 700) / 2
                // = 150 and (500 - 175) / 2 = 162.5.
                float restoreDx = (canvas.getWidth() - maxLayoutWidth) / 2.0f;
                float restoreDy = (canvas.getHeight() - textHeight * scale) / 2.0f;
                int lineCount = layout.getLineCount();
                canvas.translate(restoreDx, restoreDy);
                canvas.scale(scale, scale);
                canvas.translate(dx, 0);
                // The boxes go down before the text so the text paints over them.
                for (int i = 0; i < lineCount; i++) {
                    setLineBounds(layout, i, textBounds);
                    canvas.drawRect(textBounds, outlinePaint);
                }
                layout.draw(canvas);
                // The transforms are undone in reverse order instead of with save/restore.
                canvas.translate(-dx, 0);
                canvas.scale(1f / scale, 1f / scale);
                canvas.translate(-restoreDx, -restoreDy);
            } else {
                // This runs only while drawn is false; setupScale and setViewWidth both set it, so
                // after any flat frame this block is skipped.
                if (!circularLayout.drawn) {
                    float tWidth = LayoutUtils.maxLineWidth(layout);
                    float tHeight = layout.getHeight();
                    float radius = tWidth;
                    // Starts from the widest line converted from circle units to layer width, then
                    // has GeometryUtils.fitSize adjust it with the block's aspect ratio.
                    radius = radius * getLayer().getWidth() / circularLayout.width;
                    PointF pointF = GeometryUtils.fitSize(radius, radius * (tHeight / tWidth));
                    PointF r = pointF;
                    int desiredWidth = (int) (r.x * (compactWidth ? 0.7 : 1.0));
                    float textWidth1 = LayoutUtils.maxLineWidth(layout);
                    float textHeight1 = layout.getHeight();
                    float widthScale = 1f * desiredWidth / r.y;
                    float scale;
                    // Same aspect test as in the flat case, measured against desiredWidth over
                    // r.y.
                    if (textWidth1 * 1f / textHeight1 > widthScale) {
                        scale = desiredWidth * 1f / textWidth1;
                    } else {
                        scale = r.y * 1f / textHeight1;
                    }
                    circularLayout.setupScale(radius, r.x, scale);
                }
                circularLayout.drawCircularText(canvas);
            }
        } finally {
            // Posting the canvas and calling updateTexImage latch the drawn frame into the
            // texture; the transform is copied so the GL pass samples it correctly.
            surface.unlockCanvasAndPost(canvas);
            surfaceTexture.updateTexImage();
            textureMatrix.updateFrom(surfaceTexture);
        }

        pipeline.begin();
        pipeline.clear();
        pipeline.viewport(0, 0, st.width(), st.height());
        pipeline.texMatrix().setIdentity().set(textureMatrix);//纹理矩阵
        // The position matrix is reset every frame, so flips never build up.
        pipeline.posMatrix().setIdentity();
        if (flipHorizontal) {
            pipeline.posMatrix().flipHorizontal();
        }
        if (flipVertical) {
            pipeline.posMatrix().flipVertical();
        }
        pipeline.setAlpha(alpha);
        pipeline.setTexture(pipeline.textureParam(), inputTexture);
        pipeline.draw(st);
        pipeline.end();
    }

    /**
     * False without a circular layout; otherwise true only once radius, width and height are all
     * non-zero.
     */
    public boolean isCircularReady() {
        return circularLayout == null ? false : circularLayout.isConfigured();
    }
}
