/*
 * Adds a model template's background colour and submesh colours to the base template layout.
 */
package prilaren.com.pack.bean.template;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;

/**
 * The template of a 3D model mockup (templateType "3dtemplate").
 */
public class ModelTemplate extends Template {
    /**
     * The canvas colour behind the model as "#RRGGBB" or "#AARRGGBB"; empty for the default.
     */
    public String bgColor;
    public SubmeshColorInfo submeshColorInfo;

    /**
     * @return bgColor as ARGB, or 0 when there is none
     */
    @JsonIgnore
    public int getBgColorValue() {
        // An empty or null string gives 0, which is transparent black. A string Color.parseColor
        // does not accept throws IllegalArgumentException.
        return TextUtils.isEmpty(bgColor) ? 0 : Color.parseColor(bgColor);
    }

    public SubmeshColorInfo getSubmeshColorInfo() {
        return submeshColorInfo;
    }
}
