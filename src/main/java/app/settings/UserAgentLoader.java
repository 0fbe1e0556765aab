/*
 * Callable that UserAgentListFragment runs on the I/O scheduler. It looks up one stored user-agent
 * entry by id through the fragment's repository DAO and returns it for UserAgentCallback.
 */
package app.settings;

import java.util.concurrent.Callable;

public class UserAgentLoader implements Callable
{
    public final int id;
    public final UserAgentListFragment owner;

    public UserAgentLoader(UserAgentListFragment owner0, int id0) {
        owner = owner0;
        id = id0;
    }

    @Override
    public final Object call() {
        UserAgentListFragment fragment = owner;
        int id = this.id;
        // Reads uaRepository at call time, so onViewCreated must already have assigned it.
        return fragment.uaRepository.getDao().findById(id);
    }
}
