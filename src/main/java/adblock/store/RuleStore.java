package adblock.store;

/**
 * Store for cosmetic filters
 */
public interface RuleStore {
	
}
