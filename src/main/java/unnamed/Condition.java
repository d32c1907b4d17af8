/*
 * A predicate with no inputs, answered through isSatisfied.
 */
package unnamed;

public interface Condition {
  boolean isSatisfied();
}
