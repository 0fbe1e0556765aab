/*
 * Login listener that only keeps a reference to its owning cloud fragment.
 */
package app.settings;

public class SavedResultListener implements LoginFragment.LoginListener {
    public final CloudFragment owner;

    public SavedResultListener(CloudFragment owner) {
        this.owner = owner;
    }
}
