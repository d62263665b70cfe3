/*
 * Supplies AuthInterceptor objects built from a TokenStore and a SessionEventBus, each taken from
 * its own provider. get resolves both providers at call time and hands them to newInstance, which
 * calls the constructor. create is the static way to assemble the factory from the two providers.
 */
package com.velterio.setonex.data.remote;

import com.velterio.setonex.data.local.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SessionEventBus> sessionEventBusProvider;

  public AuthInterceptor_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.sessionEventBusProvider = sessionEventBusProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Both providers are queried on every call, so two interceptors share a TokenStore or bus only
    // if those bindings are scoped.
    return newInstance(tokenStoreProvider.get(), sessionEventBusProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    return new AuthInterceptor_Factory(tokenStoreProvider, sessionEventBusProvider);
  }

  public static AuthInterceptor newInstance(TokenStore tokenStore,
      SessionEventBus sessionEventBus) {
    // Argument order follows the AuthInterceptor constructor: token store first, then the event
    // bus.
    return new AuthInterceptor(tokenStore, sessionEventBus);
  }
}
