package com.pelretra.qaizakms

import android.app.Application
import app.di.modules.modules
import common.utils.tool.Prefs
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Prefs.init(this)
        startKoin {
            androidContext(this@App)
            modules(modules)
        }
    }

    companion object {
        lateinit var instance: App
    }
}
