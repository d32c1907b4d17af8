/*
 * Predicate that accepts a string only when it equals one of the values given at construction. The
 * values are held in an unmodifiable hash set, so duplicates collapse.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class StringSetFilter implements StringPredicate {
    private final Set<String> allowedValues;

    public StringSetFilter(String... allowedValues) {
        this.allowedValues = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(allowedValues)));
    }

    @Override
    public boolean test(String val) {
        return allowedValues.contains(val);
    }
}
