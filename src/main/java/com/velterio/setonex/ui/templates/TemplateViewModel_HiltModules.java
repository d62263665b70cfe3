/*
 * Places TemplateViewModel in two Dagger maps under its class key, read lazily: a constant flag
 * and the injected instance.
 */
package com.velterio.setonex.ui.templates;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TemplateViewModel_HiltModules {
  private TemplateViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value never varies; only whether the key is present matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TemplateViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body; Dagger supplies the injected view model.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TemplateViewModel.class)
    public abstract ViewModel binds(TemplateViewModel vm);
  }
}
