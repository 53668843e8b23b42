/*
 * Holds three values of independent types in final fields. Instances are built only through the
 * static of, so the type arguments are inferred at the call site.
 */
package prilaren.com.pack.utils;

/**
 * Three values held together.
 */
public class Triple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    private Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> of(A first, B second, C third) {
        return new Triple<>(first, second, third);
    }
}
