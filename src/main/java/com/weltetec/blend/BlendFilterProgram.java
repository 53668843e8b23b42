/*
 * A GlProgram for blend shaders that reads vertex positions from the attribute "position". It
 * keeps an opacity, 1.0 until set, and uploads it as the "opacity" uniform after the parent's
 * uniforms on each setUniforms.
 */
package com.weltetec.blend;

import androidx.annotation.NonNull;

import com.media.composition.gl.program.GlProgram;

public class BlendFilterProgram extends GlProgram {
   private float opacity;

   public BlendFilterProgram(String shaderPath) {
      super(shaderPath);
      this.opacity = 1.0F;
   }

   public void setOpacity(float opacity) {
      this.opacity = opacity;
   }

   @Override
   @NonNull
   protected String getPositionAttributeName() {
      return "position";
   }

   @Override
   protected void onInit() {
      super.onInit();
   }

   @Override
   protected void setUniforms() {
      super.setUniforms();
      this.setUniformFloat("opacity", this.opacity);
   }
}
