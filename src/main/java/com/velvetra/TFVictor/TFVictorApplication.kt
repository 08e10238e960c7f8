/*
 * The application object gives WorkManager a Configuration built with no custom options, so
 * WorkManager runs with its defaults whenever it is first requested.
 */
package com.velvetra.TFVictor

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration, so that WorkManager.getInstance in Offliner.setContext
 * initialises it on demand.
 */
class TFVictorApplication : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
