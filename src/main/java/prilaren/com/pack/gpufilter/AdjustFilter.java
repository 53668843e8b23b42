/*
 * Wraps an AdjustGroupFilter as a render node and feeds it the values held in an Adjust object.
 * setAdjust stores the new Adjust and queues an applyAdjust call in pendingUpdate. The queued call
 * runs at once if the group filter is already initialized; otherwise render runs it right after
 * init. render also recreates the group filter after destroy and replays the last Adjust, and
 * resizes the filter's output to the render state before drawing. This node owns the group filter
 * and releases it in destroy.
 */
package prilaren.com.pack.gpufilter;

import androidx.annotation.NonNull;

import java.util.Objects;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;
import com.media.composition.node.RenderNode;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.gpu.filter.AdjustGroupFilter;
import prilaren.com.pack.utils.AspectFitUtils;

/**
 * @Note 调整滤镜
 */
public class AdjustFilter extends RenderNode {

    /**
     * Deferred applyAdjust call. It is kept because the values are only applied once the group
     * filter is initialized, and applyAdjust clears it after it runs.
     */
    private Runnable pendingUpdate;

    private AdjustGroupFilter adjustController;
    public Adjust adjust;

    public AdjustFilter() {
        adjustController = AdjustGroupFilter.create();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void render(@NonNull FrameCache cache, @NonNull RenderState renderState, @NonNull Texture input) {
        // After destroy has released the controller, the next render creates a new one and queues
        // the stored adjust, so it is applied again to the fresh filter.
        if (adjustController == null) {
            adjustController = AdjustGroupFilter.create();
            final Adjust current = this.adjust;
            if (current != null) {
                this.pendingUpdate = () -> applyAdjust(current);
            }
        }

        if (!adjustController.isInitialized()) {
            adjustController.init();
        }

        // This runs after init so the setters reach a ready filter. The field is null between
        // changes, so the values are not sent again on every frame.
        if (this.pendingUpdate != null) {
            this.pendingUpdate.run();
        }

        // onOutputSizeChanged is only called when the render state's width or height differs from
        // the controller's last output size.
        if (adjustController.getOutputWidth() != renderState.width() || adjustController.getOutputHeight() != renderState.height()) {
            adjustController.onOutputSizeChanged(renderState.width(), renderState.height());
        }
        adjustController.render(renderState, input);
    }


    @Override
    public void destroy(@NonNull FrameCache cache) {
        if (adjustController != null) {
            adjustController.release();
            adjustController = null;
        }
    }

  /**
   * Returns false and changes nothing when the new Adjust equals the current one; Objects.equals
   * treats two nulls as equal. Otherwise it stores the Adjust and either applies it now or leaves
   * it queued for render. It then requests a redraw if a renderer is attached and returns true.
   */
  public boolean setAdjust(Adjust newAdjust) {
        if (Objects.equals(newAdjust, adjust)) {
            return false;
        }

        if (adjustController == null) {
            adjustController = AdjustGroupFilter.create();
        }

        this.adjust = newAdjust;
        // The lambda captures newAdjust, so a later setAdjust replaces the queued update instead
        // of adding another.
        this.pendingUpdate = () -> applyAdjust(newAdjust);
        if (adjustController.isInitialized()) {
            this.pendingUpdate.run();
        }
        if (getRenderer() != null) {
            getRenderer().requestRender();
        }
        return true;
    }

    /**
     * Brightness is scaled by 100 and remapped through mapRange with 0.45 and 0.55. Every other
     * percent is passed through unchanged.
     */
    private void applyAdjust(Adjust newAdjust) {
        // No adjust sets every value back to the middle, which leaves the image unchanged.
        if (newAdjust == null) {
            newAdjust = new Adjust();
        }
        // 亮度
        adjustController.setBrightness(AspectFitUtils.mapRange(newAdjust.getBrightPercent() * 100, 0.45f, 0.55f));
        // 对比度
        adjustController.setContrast(newAdjust.getContrastPercent());
        // 饱和度
        adjustController.setSaturation(newAdjust.getSatuationPercent());
        // 色相
        adjustController.setHue(newAdjust.getHuePercent());
        // 曝光
        adjustController.setExposure(newAdjust.getExposurePercent());
        // 高光
        adjustController.setHighlight(newAdjust.getHightlightPercent());
        // 阴影
        adjustController.setShadow(newAdjust.getShadowPercent());
        // 鲜艳
        adjustController.setVibrance(newAdjust.getVibrancePercent());

        // Clearing the field here marks the update as done, whether applyAdjust was reached from
        // setAdjust or from render.
        this.pendingUpdate = null;
    }
}
