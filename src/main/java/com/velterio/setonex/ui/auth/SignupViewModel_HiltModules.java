/*
 * Adds SignupViewModel to two maps under one class key. BindsModule maps the key to the view model
 * binding, typed as ViewModel, and KeyModule maps the same key to true. Private constructors block
 * instances of the holder and of both modules.
 */
package com.velterio.setonex.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SignupViewModel_HiltModules {
  private SignupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SignupViewModel.class)
    public abstract ViewModel binds(SignupViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SignupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
