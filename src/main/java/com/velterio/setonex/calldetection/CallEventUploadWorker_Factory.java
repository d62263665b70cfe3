/*
 * Builds CallEventUploadWorker objects by joining the two per-run arguments, the application
 * context and WorkerParameters, with a CallEventRepository and FollowupPreferences taken from
 * injected providers. get resolves both providers at call time and passes everything to
 * newInstance. newInstance is the only place here where the worker constructor is called.
 */
package com.velterio.setonex.calldetection;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.velterio.setonex.data.local.FollowupPreferences;
import com.velterio.setonex.data.repository.CallEventRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallEventUploadWorker_Factory {
  private final Provider<CallEventRepository> callEventRepositoryProvider;

  private final Provider<FollowupPreferences> followupPreferencesProvider;

  public CallEventUploadWorker_Factory(
      Provider<CallEventRepository> callEventRepositoryProvider,
      Provider<FollowupPreferences> followupPreferencesProvider) {
    this.callEventRepositoryProvider = callEventRepositoryProvider;
    this.followupPreferencesProvider = followupPreferencesProvider;
  }

  public CallEventUploadWorker get(Context appContext, WorkerParameters params) {
    // Providers are read on each call, not in the constructor, so each dependency's binding scope
    // decides whether successive workers share an instance.
    return newInstance(appContext, params, callEventRepositoryProvider.get(), followupPreferencesProvider.get());
  }

  public static CallEventUploadWorker_Factory create(
      Provider<CallEventRepository> callEventRepositoryProvider,
      Provider<FollowupPreferences> followupPreferencesProvider) {
    return new CallEventUploadWorker_Factory(callEventRepositoryProvider, followupPreferencesProvider);
  }

  // Argument order must match the worker constructor: context, params, repository, then
  // preferences.
  public static CallEventUploadWorker newInstance(Context appContext, WorkerParameters params,
      CallEventRepository callEventRepository, FollowupPreferences followupPreferences) {
    return new CallEventUploadWorker(appContext, params, callEventRepository, followupPreferences);
  }
}
