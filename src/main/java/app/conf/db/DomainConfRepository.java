/*
 * Contract for domain-keyed CacheEntry storage: single and bulk saves, a full read, and removal by
 * domain.
 */
package app.conf.db;

import java.util.HashMap;

import app.config.CacheEntry;

public interface DomainConfRepository {

    void save(String authority, CacheEntry cacheEntry);

    void saveAll(HashMap<String, CacheEntry> map);

    HashMap<String, CacheEntry> getAll();

    void delete(String authority);

}
