/*
 * Adds CooldownSettingsViewModel to two Dagger maps keyed lazily by its class.
 */
package com.velterio.setonex.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CooldownSettingsViewModel_HiltModules {
  private CooldownSettingsViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true unconditionally, so the Boolean map records only which classes have a key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CooldownSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body runs; Dagger stores the injected view model under its class key as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CooldownSettingsViewModel.class)
    public abstract ViewModel binds(CooldownSettingsViewModel vm);
  }
}
