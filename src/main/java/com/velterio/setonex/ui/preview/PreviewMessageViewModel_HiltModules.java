/*
 * Registers PreviewMessageViewModel with Dagger twice under the same lazy class key: once as a
 * flag and once as the injected instance.
 */
package com.velterio.setonex.ui.preview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PreviewMessageViewModel_HiltModules {
  private PreviewMessageViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; entries differ only in whether the key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PreviewMessageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PreviewMessageViewModel.class)
    public abstract ViewModel binds(PreviewMessageViewModel vm);
  }
}
