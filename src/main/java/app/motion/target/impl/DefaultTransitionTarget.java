/*
 * Declares an empty subclass of j.b.n.e.b_2 that adds no members.
 */
package app.motion.target.impl;

import j.b.n.e.b_2;

public class DefaultTransitionTarget extends b_2 {
}
