/*
 * Joins the b()/c() pairs of g_2 entries into a space-separated string. The injected set is
 * formatted once in the constructor, while the registrar's set is reformatted on every call to
 * a().
 */
package com.google.firebase.t;

import com.google.firebase.components.n;
import com.google.firebase.components.v;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i_2 {
   private final e_2 b;
   private final String a;

   d_2(Set<g_2> set, e_2 registrar) {
      this.a = d(set);
      this.b = registrar;
   }

   public static n<i_2> b() {
      return n.c(i_2.class).b(v.l(g_2.class)).e(container -> new d_2(container.g(g_2.class), e_2.a())).c();
   }

   /**
    * Entries ("x","1") and ("y","2") give "x/1 y/2", in the set's iteration order. An empty set
    * gives "".
    */
   private static String d(Set<g_2> set) {
      StringBuilder builder = new StringBuilder();
      Iterator<g_2> iterator = set.iterator();

      while (iterator.hasNext()) {
         g_2 version = iterator.next();
         builder.append(version.b());
         builder.append('/');
         builder.append(version.c());
         if (iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String a() {
      // Changes to the registrar's set after construction show up here, appended after a single
      // space.
      if (this.b.b().isEmpty()) {
         return this.a;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.a);
         builder.append(" ");
         builder.append(d(this.b.b()));
         return builder.toString();
      }
   }
}
