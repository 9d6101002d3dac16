package common;

import java.util.UUID;

public class IdGenerator {

    /**
     * A random UUID as text, e.g. "3f2b...-...".
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
