// Stand-in for the maker's 3D edit library: picks the effect factory for a name; the 3D engine that
// would draw the effects is not rebuilt, so every name gets a factory that makes nothing.
package com.prilaren.edit3d.bean3d.effect;

public class EffectFactoryProducer {

    public static IEffectFactory buildEffectFactory(String name) {
        return new IEffectFactory() {
        };
    }
}
