// Stand-in for the maker's 3D edit library: how a model's submesh may be coloured.
package com.prilaren.edit3d.bean3d.entity.submesheditinfo;

/**
 * canChangeImage tells whether the user may put an image on the submesh; otherwise it is filled
 * with fillColor (ARGB).
 */
public class SubmeshColorInfo {
    public boolean canChangeImage;
    public int fillColor;

    public int getFillColor() {
        return fillColor;
    }
}
