/*
 * Predicate interface: matching reports whether an integer position satisfies the implementer's
 * rule.
 */
package cn.lannonix.common.view.numberseparateedittext;

public interface ExpandParameter {
    boolean matching(int position);
}
