package adblock.rule.manager.asset;

import android.content.Context;

/** The built-in rules: FilterManager reads the asset common.txt through this context. */
public class AndroidSource {
    public final Context context;

    public AndroidSource(Context context) {
        this.context = context;
    }
}
