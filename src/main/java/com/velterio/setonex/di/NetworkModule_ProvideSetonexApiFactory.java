/*
 * Supplies the SetonexApi binding by taking a Retrofit instance from the injected provider and
 * handing it to NetworkModule.INSTANCE.provideSetonexApi. The get method fetches Retrofit on each
 * call, while the static provideSetonexApi skips the Provider when a Retrofit is already at hand.
 */
package com.velterio.setonex.di;

import com.velterio.setonex.data.remote.SetonexApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSetonexApiFactory implements Factory<SetonexApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSetonexApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SetonexApi get() {
    return provideSetonexApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSetonexApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSetonexApiFactory(retrofitProvider);
  }

  public static SetonexApi provideSetonexApi(Retrofit retrofit) {
    // A null from the module method fails right here through checkNotNullFromProvides, not later
    // where the API is used.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSetonexApi(retrofit));
  }
}
