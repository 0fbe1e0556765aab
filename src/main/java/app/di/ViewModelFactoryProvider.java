package app.di;

import c.j.c0;

import java.util.Map;

/**
 * Each get builds a new ViewModelFactory over the map returned at that moment.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelFactoryProvider implements n.a.a {
  public final n.a.a<Map<Class<? extends c0>, n.a.a<c0>>> creatorsProvider;

  public ViewModelFactoryProvider(
      n.a.a<Map<Class<? extends c0>, n.a.a<c0>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public Object get() {
    Map<Class<? extends c0>, n.a.a<c0>> creators = creatorsProvider.get();
    return new ViewModelFactory(creators);
  }
}
