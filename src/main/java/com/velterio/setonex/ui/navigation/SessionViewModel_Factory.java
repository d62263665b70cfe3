/*
 * Creates SessionViewModel objects for Dagger. The constructor and create only keep the
 * SessionEventBus provider, and get asks it for a bus each time before newInstance calls the view
 * model constructor.
 */
package com.velterio.setonex.ui.navigation;

import com.velterio.setonex.data.remote.SessionEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<SessionEventBus> sessionEventBusProvider;

  public SessionViewModel_Factory(Provider<SessionEventBus> sessionEventBusProvider) {
    this.sessionEventBusProvider = sessionEventBusProvider;
  }

  @Override
  public SessionViewModel get() {
    // Each call builds a new view model; whether the bus is shared depends on the provider.
    return newInstance(sessionEventBusProvider.get());
  }

  public static SessionViewModel_Factory create(
      Provider<SessionEventBus> sessionEventBusProvider) {
    return new SessionViewModel_Factory(sessionEventBusProvider);
  }

  public static SessionViewModel newInstance(SessionEventBus sessionEventBus) {
    return new SessionViewModel(sessionEventBus);
  }
}
