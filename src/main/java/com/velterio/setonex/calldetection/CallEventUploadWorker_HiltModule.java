/*
 * Adds the worker's assisted factory to a map multibinding of worker factories, keyed by a
 * class-name string.
 */
package com.velterio.setonex.calldetection;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface CallEventUploadWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.velterio.setonex.calldetection.CallEventUploadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      CallEventUploadWorker_AssistedFactory factory);
}
