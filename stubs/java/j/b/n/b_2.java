// Stand-in for a base type of the maker's obfuscated 3D engine (j.b.*): a transition target, plain.
package j.b.n;

public class b_2 {
}
