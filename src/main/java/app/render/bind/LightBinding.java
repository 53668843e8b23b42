/*
 * Drives one light renderer from a LightBean's keyframed transform. The constructor picks a
 * renderer class from the light type and applies the tracks once at time zero. updateFrame then
 * re-applies them for each timestamp, or calls E on the renderer instead when the time falls
 * outside the light's start/end window. Position, target, color and power are interpolated in that
 * order into one shared four-float buffer, and each step hands its result to the renderer before
 * the next interpolation overwrites it.
 */
package app.render.bind;

import androidx.annotation.NonNull;

import app.render.util.KeyFrameUtils;

import com.prilaren.edit3d.bean3d.entity.LightBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.LightTransformBean;

import java.util.List;

public class LightBinding implements PointConverter {

    private final LightBean light;
    /**
     * Assigned only in the constructor; applyTransform returns early while it is null.
     */
    private j.b.j.a_2 renderer;

    /**
     * Scratch buffer written by every interpolation, so each step must read its result right after
     * its own call.
     */
    private final float[] values;
    private final ObjectTransform tempPosition;

    /**
     * Inclusive playback window: a timestamp equal to either end still applies the tracks.
     */
    private long startTime;
    private long endTime;

    public LightBinding(final LightBean light) {
        this.light = light;
        this.startTime = light.getStartTime();
        this.endTime = light.getEndTime();

        // Types 0, 1 and 2 each select their own renderer class; any other value, including a
        // negative one, falls through to b_2, which also takes the attenuation and specular flag.
        if (light.getLightType() == 0) {
            this.renderer = new j.b.j.c_2();
        } else if (light.getLightType() == 1) {
            this.renderer = new j.b.j.d_2();
        } else if (light.getLightType() == 2) {
            this.renderer = new j.b.j.e_2();
            // A zero or negative cutoff angle skips the R call entirely.
            if (light.getCutoffAngle() > 0) {
                ((j.b.j.e_2) this.renderer).R(light.getCutoffAngle());
            }
        } else {
            this.renderer = new j.b.j.b_2(light.getAttenuation(), light.isEnableSpecular());
        }

        this.values = new float[4];

        this.tempPosition = new ObjectTransform();
        // force is true so the tracks are applied at time 0 even when 0 lies outside the window,
        // rather than E being called.
        this.applyTransform(light.getLightTransform(), 0, true);
    }

    public j.b.j.a_2 getRenderer() {
        return this.renderer;
    }

    private void applyTarget(@NonNull ObjectTransform tempPosition, @NonNull LightTransformBean bean, long timestamp) {
        List<KeyFrameArrayBean> target = bean.getTarget();
        if (target != null) {
            KeyFrameUtils.interpolateArray(values, bean.curFrameIndexes, timestamp, target, 0);
            // The target goes through ScreenCoordinateUtils with the global size, whereas position
            // goes through ObjectTransform.
            this.convert(values, bean.getGlobalSize());
            renderer.t(values[0], values[1], values[2]);
        }
    }

    public void updateFrame(long timestamp) {
        this.applyTransform(this.light.getLightTransform(), timestamp, false);
    }

    private void applyTransform(LightTransformBean bean, long timestamp, boolean force) {
        if (this.renderer == null || bean == null) {
            return;
        }
        // Example: with a window of 1000 to 5000 and force false, timestamp 6000 calls E and skips
        // every track; with force true the same timestamp still applies them.
        if ((timestamp < startTime || timestamp > endTime) && !force) {
            renderer.E();
            return;
        }

        ObjectTransform tempPosition = this.tempPosition;
        applyPosition(tempPosition, bean, timestamp);
        applyTarget(tempPosition, bean, timestamp);
        applyColor(tempPosition, bean, timestamp);
        applyPower(tempPosition, bean, timestamp);
    }

    private void applyPower(@NonNull ObjectTransform tempPosition, @NonNull LightTransformBean bean, long timestamp) {
        List<KeyFrameValueBean> power = bean.getPower();
        if (power != null) {
            KeyFrameUtils.interpolateValue(values, bean.curFrameIndexes, timestamp, power, 3);
            renderer.L(values[0]);
        }
    }

    private void applyColor(@NonNull ObjectTransform tempPosition, @NonNull LightTransformBean bean, long timestamp) {
        List<KeyFrameArrayBean> color = bean.getColor();

        if (color != null) {
            KeyFrameUtils.interpolateArray(values, bean.curFrameIndexes, timestamp, color, 2);
            // Components above 1 are taken as 0-255 values
            if (Math.max(values[0], Math.max(values[1], values[2])) > 1.0f) {
                renderer.J(values[0] / 255.0f, values[1] / 255.0f, values[2] / 255.0f);
            } else {
                renderer.J(values[0], values[1], values[2]);
            }
        }
    }

    private void applyPosition(@NonNull ObjectTransform tempPosition, @NonNull LightTransformBean bean, long timestamp) {
        final List<KeyFrameArrayBean> position = bean.getPosition();
        if (position != null) {
            KeyFrameUtils.interpolateArray(values, bean.curFrameIndexes, timestamp, position, 1);
            int[] globalSize = bean.getGlobalSize();
            tempPosition.setPosition(values, globalSize[0], globalSize[1]);
            // The renderer receives position minus anchor on each axis.
            renderer.w(tempPosition.getPosX() - tempPosition.getAnchorX(), tempPosition.getPosY() - tempPosition.getAnchorY(), tempPosition.getPosZ() - tempPosition.getAnchorZ());
        }
    }

    @Override
    public void convert(float[] out, int[] renderSize) {
        ScreenCoordinateUtils.convert(this, out, renderSize);
    }
}
