package adblock.rule.manager.local;

import java.io.File;
import java.util.List;

import adblock.rule.Filter;
import adblock.util.FilterUtils;

/**
 * The custom rules file, one rule per line. filters is the parsed copy that FilterController
 * edits along with the file.
 */
public class FileProvider2 {
    public final String path;
    public List<Filter> filters;

    public FileProvider2(String path) {
        this.path = path;
    }

    public File getFile() {
        return path == null || path.isEmpty() ? null : new File(path);
    }

    public List<Filter> loadFilters() {
        return FilterUtils.loadFilters(path);
    }

    /** Reads the file again, so a reload sees edits made to it since. */
    public List<Filter> getFilters() {
        filters = loadFilters();
        return filters;
    }
}
