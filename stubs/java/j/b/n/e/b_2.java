// Stand-in for a base type of the maker's obfuscated 3D engine (j.b.*): a target implementation, plain.
package j.b.n.e;

public class b_2 {
}
