/*
 * Exposes KeyModule's constant true flag to Dagger as a Factory<Boolean>, with each get delegating
 * to the module's static provide method.
 */
package com.velterio.setonex.ui.whatsapp;

import dagger.internal.Factory;

public final class WhatsappViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WhatsappViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The stateless factory is shared as one instance, which the nested holder class creates on
    // first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WhatsappViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WhatsappViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WhatsappViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
