/*
 * Loads resource descriptions from "blend_filter_res_info.json" once, when the first factory
 * instance is built, and registers them with ResManager. createWithId then resolves an id to a
 * downloaded resource and follows its "fs" reference to a shader path. It wraps a new
 * BlendFilterProgram in an anonymous BlendFilter. That filter's render goes through
 * BlendFilterHelper to renderWithOptions with a null cache.
 */
package com.weltetec.blend;

import android.util.Log;

import com.weltetec.resutil.ResInfo;
import com.weltetec.resutil.ResManager;
import com.prilaren.utils.JsonUtil;
import com.prilaren.vavcomposition.utils.file.FileUtil;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

import java.util.ArrayList;
import java.util.List;

public class BlendFilterFactory {
   /**
    * Created on the first getInstance call, so the JSON is read then and not at class load.
    */
   private static BlendFilterFactory instance;
   /**
    * Field initializers run before the constructor body, so this list is already filled, or null,
    * when it is checked.
    */
   private final List<ResInfo> resInfoList = (List) JsonUtil.readValue(FileUtil.readText("blend_filter_res_info.json"), ArrayList.class, ResInfo.class);

   private BlendFilterFactory() {
      if (this.resInfoList != null) {
         ResManager.getInstance().addResInfos(this.resInfoList);
      }

   }

   public static BlendFilterFactory getInstance() {
      if (instance == null) {
         instance = new BlendFilterFactory();
      }

      return instance;
   }

   public BlendFilter create(long id) {
      return this.createWithId(id, false, false);
   }

   public BlendFilter createWithId(long id, boolean flipX, boolean flipY) {
      ResManager resManager = ResManager.getInstance();
      ResInfo resInfo = resManager.getResInfo(id);
      // A null result comes from three cases: an unknown id, a resource that is not downloaded
      // (both logged), or a missing "fs" reference, which returns null without logging.
      if (resInfo == null) {
         Log.e("BlendFilterFactory", "createWithId: res not exists " + id);
         return null;
      } else if (!resManager.isDownloaded(id)) {
         Log.e("BlendFilterFactory", "createWithId: resInfo->" + resInfo + " not downloaded.");
         return null;
      } else {
         Long shaderResId = resInfo.refRes.get("fs");
         if (shaderResId == null) {
            return null;
         } else {
            String shaderPath = resManager.getResPath(shaderResId);
            // Each call builds its own program, so every returned filter owns one program and must
            // be destroyed separately.
            BlendFilterProgram program = new BlendFilterProgram(shaderPath);
            return new BlendFilter() {
               @Override
               public void render(RenderState renderState, int width, int height, Texture baseTexture, Texture blendTexture, float opacity) {
                  BlendFilterHelper.render(this, renderState, width, height, baseTexture, blendTexture, opacity);
               }

               @Override
               public void renderWithOptions(RenderState renderState, int width, int height, Texture baseTexture, Texture blendTexture, float opacity, FrameCache cacheStore) {
                  // Program setup, viewport and opacity come before textures and draw, and
                  // endRender closes the pass. The geometry is reset on every call before the
                  // transform is applied.
                  program.beginRender();
                  program.useProgram();
                  program.setViewport(0, 0, width, height);
                  program.setOpacity(opacity);
                  program.getGeometry().reset();
                  // Negative scales mirror the output horizontally or vertically.
                  program.getGeometry().setTransform(flipX ? -1.0F : 1.0F, flipY ? -1.0F : 1.0F, 1.0F, 0.5F, 0.5F, 0.0F);
                  // The shader at shaderPath receives the base texture as inputImageTexture and
                  // the blend texture as inputImageTexture2.
                  program.setTexture("inputImageTexture", baseTexture);
                  program.setTexture("inputImageTexture2", blendTexture);
                  program.draw(renderState);
                  program.endRender();
               }

               @Override
               public void destroy() {
                  program.destroy();
               }
            };
         }
      }
   }

   public BlendFilter createForMode(BlendMode mode) {
      // Same as createForModeWithFlags(mode, false, false), which draws without mirroring.
      return this.create(mode.id);
   }

   public BlendFilter createForModeWithFlags(BlendMode mode, boolean flipX, boolean flipY) {
      return this.createWithId(mode.id, flipX, flipY);
   }
}
