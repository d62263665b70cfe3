/*
 * Supplies FollowupPreferences by pulling a Context from its provider and passing it to the
 * constructor. create builds the factory from a provider, and newInstance builds the object
 * directly from a Context.
 */
package com.velterio.setonex.data.local;

import android.content.Context;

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
public final class FollowupPreferences_Factory implements Factory<FollowupPreferences> {
  private final Provider<Context> contextProvider;

  public FollowupPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FollowupPreferences get() {
    // Each call constructs a new FollowupPreferences, and any sharing is decided by whoever wraps
    // this factory.
    return newInstance(contextProvider.get());
  }

  public static FollowupPreferences_Factory create(Provider<Context> contextProvider) {
    return new FollowupPreferences_Factory(contextProvider);
  }

  public static FollowupPreferences newInstance(Context context) {
    return new FollowupPreferences(context);
  }
}
