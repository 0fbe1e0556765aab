package app.settings;

/**
 * The emitted save result is ignored, so returnResult runs for false as well as true.
 */
public class ResultConsumer implements f.a.a.e.c_2 {
    public final SettingsEditFragment fragment;

    public ResultConsumer(SettingsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object o) {
        final SettingsEditFragment fragment = this.fragment;
        fragment.returnResult();
    }
}
