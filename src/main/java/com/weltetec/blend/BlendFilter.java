/*
 * A blend pass combining a base and a blend texture at an opacity into a width by height viewport.
 * renderWithOptions also takes a FrameCache, and destroy ends the filter's use.
 */
package com.weltetec.blend;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

public interface BlendFilter {
   void destroy();

   void render(RenderState renderState, int width, int height, Texture baseTexture, Texture blendTexture, float opacity);

   void renderWithOptions(RenderState renderState, int width, int height, Texture baseTexture, Texture blendTexture, float opacity, FrameCache cacheStore);
}
