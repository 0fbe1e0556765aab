/*
 * Empty module class handed to every provider here that takes an AppModule.
 */
package app.di;

public class AppModule {
}
