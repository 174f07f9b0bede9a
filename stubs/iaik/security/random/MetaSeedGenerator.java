// Stands in for the iaik random library's MetaSeedGenerator (not served by any registry).
// Mixes the given seed bytes into a JDK SecureRandom.
package iaik.security.random;

import java.security.SecureRandom;

public class MetaSeedGenerator extends SeedGenerator {

    private static final SecureRandom random = new SecureRandom();

    public static void setSeed(byte[] seed) {
        random.setSeed(seed);
    }
}
