/*
 * Exposes KeyModule.provide as a Dagger Boolean Factory whose create returns one shared instance;
 * get and the static provide both yield the module's constant true.
 */
package com.velterio.setonex.ui.preview;

import dagger.internal.Factory;

public final class PreviewMessageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PreviewMessageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PreviewMessageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM creates INSTANCE once, on the first call to create.
   */
  private static final class InstanceHolder {
    private static final PreviewMessageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PreviewMessageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
