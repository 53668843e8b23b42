/*
 * Returns e.f_2.q as text, or null when that class is absent at runtime.
 */
package com.google.firebase.t;

import androidx.annotation.Nullable;

public final class f_2 {
   @Nullable
   public static String a() {
      try {
         return e.f_2.q.toString();
      } catch (NoClassDefFoundError error) {
         return null;
      }
   }
}
