/*
 * Application class that builds the Hilt singleton graph, gives WorkManager a Hilt-aware worker
 * factory so workers such as CallEventUploadWorker receive injected constructor arguments, and
 * starts the log monitor once at process start.
 */
package com.velterio.setonex

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.melmetec.logmonitor.TSSLogMonitor
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class SetonexApp : Hilt_SetonexApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Site key, base URL and app name are read from string resources, so each build can point
        // the monitor elsewhere without a code change.
        TSSLogMonitor.init(
            this,
            getString(R.string.log_monitor_site_key),
            getString(R.string.log_monitor_base_url),
            getString(R.string.app_name),
        )
    }
}
