/*
 * A migration step: run applies it, getVersion orders it among steps.
 */
package app.settings.upgrade;

public interface Upgrade {
    void run();

    int getVersion();
}
