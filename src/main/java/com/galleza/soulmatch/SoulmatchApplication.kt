package com.galleza.soulmatch

import android.app.Application

/** The app's Application. */
class SoulmatchApplication : Application()
