/*
 * Declares a single method a yielding a c.c.a.b.e.j_2 of String.
 */
package com.google.firebase.q;

public interface i_2 {
   c.c.a.b.e.j_2<String> a();
}
