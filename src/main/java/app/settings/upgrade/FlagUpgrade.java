/*
 * Version 4 step: switches bits 1 and 4 on in the shared DefaultFlags singleton and leaves its
 * other bits as they are.
 */
package app.settings.upgrade;

import app.settings.store.DefaultFlags;

public class FlagUpgrade  implements Upgrade{

    @Override
    public void run() {
            DefaultFlags defaultFlags = DefaultFlags.getInstance();
            defaultFlags.setFlag(1,true);
            defaultFlags.setFlag(4, true);
    }

    @Override
    public int getVersion() {
        return 4;
    }
}
