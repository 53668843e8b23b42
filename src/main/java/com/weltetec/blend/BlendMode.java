/*
 * Each blend mode pairs the resource id that BlendFilterFactory resolves to a shader with a string
 * resource holding its display name. getBlendModeById reverses that mapping through a table filled
 * on first use.
 */
package com.weltetec.blend;

import android.util.LongSparseArray;

public enum BlendMode {
   NORMAL(77770018L, R.string.blend_mode_normal),
   MULTIPLY(77770017L, R.string.blend_mode_multiply),
   SCREEN(77770022L, R.string.blend_mode_screen),
   OVERLAY(77770019L, R.string.blend_mode_overlay),
   DARKEN(77770003L, R.string.blend_mode_darken),
   LIGHTEN(77770011L, R.string.blend_mode_lighten),
   COLORDODGE(77770002L, R.string.blend_mode_colordodge),
   COLORBURN(77770001L, R.string.blend_mode_colorburn),
   HARDLIGHT(77770008L, R.string.blend_mode_hardlight),
   DIFFERENCE(77770005L, R.string.blend_mode_difference),
   EXCLUSION(77770007L, R.string.blend_mode_exclusion),
   LINEARDODGE(77770014L, R.string.blend_mode_lineardodge),
   LINEARBURN(77770013L, R.string.blend_mode_linearburn),
   DARKERCOLOR(77770004L, R.string.blend_mode_darkercolor),
   LIGHTERCOLOR(77770012L, R.string.blend_mode_lightercolor),
   SOFTLIGHT(77770023L, R.string.blend_mode_softlight),
   VIVIDLIGHT(77770025L, R.string.blend_mode_vividlight),
   LINEARLIGHT(77770015L, R.string.blend_mode_linearlight),
   PINLIGHT(77770020L, R.string.blend_mode_pinlight),
   HARDMIX(77770009L, R.string.blend_mode_hardmix),
   SUBTRACT(77770024L, R.string.blend_mode_subtract),
   DIVIDE(77770006L, R.string.blend_mode_divide),
   HUE(77770010L, R.string.blend_mode_hue),
   SATURATION(77770021L, R.string.blend_mode_saturation),
   COLOR(77770000L, R.string.blend_mode_color),
   LUMINOSITY(77770016L, R.string.blend_mode_luminosity);

   /**
    * Left empty until the first lookup, then filled once with all modes.
    */
   private static final LongSparseArray<BlendMode> modesById = new LongSparseArray<>();
   /**
    * The ResManager resource id passed through createForMode and createForModeWithFlags.
    */
   public final long id;
   /**
    * The string resource used as the mode's visible label.
    */
   public final int nameResId;

   private BlendMode(long id, int nameResId) {
      this.id = id;
      this.nameResId = nameResId;
   }

   public static BlendMode getBlendModeById(long id) {
      // An empty table means no lookup has run yet. All 26 ids are distinct, so filling never
      // overwrites an entry.
      if (modesById.size() == 0) {
         for (BlendMode mode : values()) {
            modesById.put(mode.id, mode);
         }
      }

      // An id that matches no mode, for example 77770026, yields null.
      return modesById.get(id);
   }
}
