/*
 * Turns a plain render call into renderWithOptions with a null FrameCache, so both entry points
 * share one drawing path.
 */
package com.weltetec.blend;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

public final class BlendFilterHelper {
   public static void render(BlendFilter filter, RenderState renderState, int width, int height, Texture baseTexture, Texture blendTexture, float opacity) {
      filter.renderWithOptions(renderState, width, height, baseTexture, blendTexture, opacity, null);
   }
}
