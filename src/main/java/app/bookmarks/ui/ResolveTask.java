/*
 * Callable that loads documents from the view model's repository, reading pending when call runs
 * rather than when the task is built.
 */
package app.bookmarks.ui;

import java.util.concurrent.Callable;

class ResolveTask implements Callable {

  private final RemovableItemViewModel model;

  ResolveTask(RemovableItemViewModel viewModel) {
    model = viewModel;
  }

  @Override
  public final Object call() {
    return model.repository.getDocuments(model.pending);
  }
}
