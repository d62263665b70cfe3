/*
 * Supplies SessionEventBus objects that need no dependencies, so the factory itself keeps no state
 * and one shared copy serves all callers.
 */
package com.velterio.setonex.data.remote;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class SessionEventBus_Factory implements Factory<SessionEventBus> {
  @Override
  public SessionEventBus get() {
    // Every get builds a new bus, so one shared bus depends on the binding's scope.
    return newInstance();
  }

  public static SessionEventBus_Factory create() {
    // The holder class delays creating the single factory until the first call.
    return InstanceHolder.INSTANCE;
  }

  public static SessionEventBus newInstance() {
    return new SessionEventBus();
  }

  private static final class InstanceHolder {
    private static final SessionEventBus_Factory INSTANCE = new SessionEventBus_Factory();
  }
}
