/*
 * Registers the worker's assisted factory in a string-keyed map of factories. The key is the
 * worker's fully qualified class name and must stay equal to it, or a lookup by that name finds no
 * entry.
 */
package com.velterio.setonex.followup;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FollowupDispatchWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.velterio.setonex.followup.FollowupDispatchWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      FollowupDispatchWorker_AssistedFactory factory);
}
