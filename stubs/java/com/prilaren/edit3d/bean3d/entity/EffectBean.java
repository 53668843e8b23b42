// Stand-in for the maker's 3D edit library: a scene effect as saved, with its time span and kind.
package com.prilaren.edit3d.bean3d.entity;

/**
 * Times are in microseconds. effectName names the effect; without one, type does.
 */
public class EffectBean {
    public long startTime;
    public long endTime;
    public String effectName;
    public String type;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEffectName() {
        return effectName;
    }

    public String getType() {
        return type;
    }
}
