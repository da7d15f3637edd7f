/*
 * Folds one value into a running hash as 31 * hash + its hash code, with null counting as 0.
 */
package util;

import java.util.Objects;

public class HashHelper {

    public static int combineHash(int hash, Object value) {
        return 31 * hash + Objects.hashCode(value);
    }
}
