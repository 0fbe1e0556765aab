/*
 * Runnable that reloads a FilterController's engine; the module argument is accepted but not kept.
 */
package app.di;

import app.filter.FilterController;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class ComponentStarter implements Runnable {
  public final FilterController component;

  public ComponentStarter(AppModule module, FilterController component) {
    this.component = component;
  }

  @Override
  public final void run() {
    component.engine.reload();
  }
}
