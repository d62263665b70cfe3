/*
 * Wraps CooldownSettingsViewModel_HiltModules.KeyModule.provide in a Dagger Factory of Boolean.
 * create always returns the same instance, and get boxes the constant true from provide.
 */
package com.velterio.setonex.ui.settings;

import dagger.internal.Factory;

public final class CooldownSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CooldownSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CooldownSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialised by the JVM on the first use of create, once and without locking.
   */
  private static final class InstanceHolder {
    private static final CooldownSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CooldownSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
