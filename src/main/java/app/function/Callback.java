package app.function;

/** Marker type of the app's stateless callbacks (DefaultCallback); it declares no method. */
public interface Callback {
}
