/*
 * Holds a process-wide Context that initContext sets and appContext reads, plus a lazily created
 * singleton reached through get(). initContext must run before context or appContext is read, or
 * the lateinit read throws.
 */
package com.tb.library_base.common

import android.annotation.SuppressLint
import android.content.Context

class AppManager private constructor() {
    companion object {
        private var instance: AppManager? = null
        private fun getInstance(): AppManager? {
            if (instance == null) {
                instance = AppManager()
            }
            return instance
        }

        fun get(): AppManager {
            return getInstance()!!
        }

        fun initContext(context: Context) {
            AppManager.context = context
        }

        val appContext: Context
            get() = context
        @SuppressLint("StaticFieldLeak")
        lateinit var context : Context

    }
}
