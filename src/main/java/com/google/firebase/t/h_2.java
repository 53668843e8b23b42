/*
 * Creates g_2 components. a uses two fixed strings, while b derives the second string from the
 * container's Context through an a_2 extractor when the component is built.
 */
package com.google.firebase.t;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.v;

public class h_2 {
   public static n<?> a(String s, String s1) {
      return n.j(g_2.a(s, s1), g_2.class);
   }

   public static n<?> b(String s, h_2.a_2<Context> extractor) {
      return n.k(g_2.class).b(v.j(Context.class)).e(container -> g_2.a(s, extractor.a(container.a(Context.class)))).c();
   }

   public interface a_2<T> {
      String a(T value);
   }
}
