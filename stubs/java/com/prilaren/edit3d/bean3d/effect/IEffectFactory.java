// Stand-in for the maker's 3D edit library: what makes an effect's renderers in the 3D engine (not rebuilt).
package com.prilaren.edit3d.bean3d.effect;

public interface IEffectFactory {
}
