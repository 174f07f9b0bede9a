// Stands in for the iaik random library's SeedGenerator (not served by any registry).
// Records which seed generator class is the default.
package iaik.security.random;

public class SeedGenerator {

    private static Class<?> defaultGenerator = MetaSeedGenerator.class;

    public static void setDefault(Class<?> generator) {
        defaultGenerator = generator;
    }
}
