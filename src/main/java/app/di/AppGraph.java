/*
 * Marker interface implemented by AppComponent; it declares no members.
 */
package app.di;

public interface AppGraph
{
}
