/*
 * Maps lookup keys to element rules for a shared rule cache.
 */
package adblock.store;

import adblock.rule.ElementRule;
import java.util.HashMap;

public class DomainRuleIndex {
	public final HashMap<String, ElementRule> filtersByKey = new HashMap<>();
}
