// Stand-in for a type of the maker's obfuscated 3D engine (j.b.*): a transition's source, plain.
package j.b.q;

public class b_2 {
}
