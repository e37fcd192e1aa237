/*
 * Suspending shortcut that returns fetchJson's result unchanged, which may be null.
 */
package com.galleza.soulmatch

import lib.base.core.setting.PropertyProvider

suspend fun PropertyProvider.propertyJson(): Any? = this.fetchJson()
