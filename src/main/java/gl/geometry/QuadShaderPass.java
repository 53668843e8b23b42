/*
 * Draws a shader stage over a full-screen quad. draw runs the subclass's before hook, then the
 * base stage's draw, then looks up the attribute the subclass names and draws the quad as a
 * triangle strip, and finally runs the after hook.
 */
package gl.geometry;

import androidx.annotation.NonNull;

import com.media.composition.gl.core.BaseStage;

/**
 * QuadShader
 * <p>
 * 1.基于quad的shader操作
 */
public abstract class QuadShaderPass extends BaseStage {

    private final FullScreenQuad quad;

    public QuadShaderPass(String vsh, String fsh) {
        super(vsh, fsh);
        quad = FullScreenQuad.create();
    }

    protected abstract void onBeforeDraw();

    @NonNull
    protected abstract String getAttributeName();

    protected abstract void onAfterDraw();

    @Override
    public final void draw() {
        onBeforeDraw();

        super.draw();

        int aPos = getAttribLocation(getAttributeName());
        getQuad().drawTriangleStrip(aPos);

        onAfterDraw();
    }

    @NonNull
    public FullScreenQuad getQuad() {
        return quad;
    }
}
