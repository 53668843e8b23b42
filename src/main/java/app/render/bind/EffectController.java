/*
 * Keeps an effect bean's start and end times and builds an effect factory for it. The factory is
 * chosen by effect name when one is present, and by effect type otherwise. convert recentres
 * points in the same way as CameraController.
 */
package app.render.bind;

import com.prilaren.edit3d.bean3d.effect.EffectFactoryProducer;
import com.prilaren.edit3d.bean3d.effect.IEffectFactory;
import com.prilaren.edit3d.bean3d.entity.EffectBean;

public class EffectController implements PointConverter {
    private final EffectBean effectBean;
    private IEffectFactory factory;
    private long startTime;
    private long endTime;

    public EffectController(EffectBean effectBean) {
        this.effectBean = effectBean;

        // effectBean must be non-null, because it is read here without a check.
        startTime = effectBean.getStartTime();
        endTime = effectBean.getEndTime();

        String effectName = effectBean.getEffectName();
        if (effectName != null)
            factory = EffectFactoryProducer.buildEffectFactory(effectName);
        else
            factory = EffectFactoryProducer.buildEffectFactory(effectBean.getType());
    }

    @Override
    public void convert(float[] vec3, int[] globalSize) {
        ScreenCoordinateUtils.convert(this, vec3, globalSize);
    }
}
