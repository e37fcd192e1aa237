// Stand-in for ObjectBox's store builder: the store's directory is `directory`, else
// `<files>/objectbox/<name>`. The minified IM store calls `a`, `f`, `b` for androidContext, directory, build.
package io.objectbox

import android.content.Context
import java.io.File

class BoxStoreBuilder {
    private var baseDirectory: File? = null
    private var name = "objectbox"
    private var directory: File? = null

    fun androidContext(context: Context): BoxStoreBuilder {
        baseDirectory = File(context.filesDir, "objectbox")
        return this
    }

    fun name(name: String): BoxStoreBuilder {
        this.name = name
        return this
    }

    fun directory(directory: File): BoxStoreBuilder {
        this.directory = directory
        return this
    }

    fun build(): BoxStore = BoxStore.open(directory ?: File(baseDirectory ?: File("objectbox"), name))

    fun a(context: Context) = androidContext(context)

    fun f(directory: File) = directory(directory)

    fun b() = build()
}
