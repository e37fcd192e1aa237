/*
 * Every getter reads the lateinit application field, so each one throws
 * UninitializedPropertyAccessException if it is called before init. getApplication, getContext and
 * get all return that same Application object.
 */
package com.galleza.common.util

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.util.Size

/**
 * Holds the application for code that has no Context of its own. The Application calls [init] first thing.
 */
object GlobalContext {
    private lateinit var application: Application

    fun init(app: Application) {
        application = app
    }

    fun getApplication(): Application = application

    fun getAppContext(): Context = application.applicationContext

    fun getContext(): Context = application

    fun get(): Context = application

    fun getResources(): Resources = application.resources

    @get:JvmName("resources")
    val resources: Resources
        get() = application.resources

    /**
     * With no args the plain getString is called. Otherwise the args are formatted into the
     * string.
     */
    fun getString(id: Int, vararg args: Any?): String =
        if (args.isEmpty()) application.getString(id) else application.getString(id, *args)

    fun getContentResolver(): ContentResolver = application.contentResolver

    fun getPackageName(): String = application.packageName

    /**
     * The sizes are in pixels, taken from the display metrics of the application's resources.
     */
    fun getScreenSize(): Size = application.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
}
