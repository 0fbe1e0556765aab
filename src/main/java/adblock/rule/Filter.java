/*
 * Common type handed to FilterManager.addRule, which sorts rules by their concrete class.
 */
package adblock.rule;

/**
 *  规则基类
 */
public interface Filter {
    boolean isException();
}
