/*
 * Scopes an owner's files, cache and preferences to its namespace by wrapping the application
 * context.
 */
package com.sylevio.data.ownership

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import java.io.File

class OwnerStorageContext(base: Context, val namespace: String) : ContextWrapper(base.applicationContext) {
    // Returns itself so storage stays scoped to the owner's namespace.
    override fun getApplicationContext(): Context = this

    /**
     * Created on each call if absent, so namespace a gives filesDir/owners/a.
     */
    override fun getFilesDir(): File = File(super.getFilesDir(), "owners/$namespace").apply { mkdirs() }

    override fun getCacheDir(): File = File(super.getCacheDir(), "owners/$namespace").apply { mkdirs() }

    /**
     * Name settings with namespace a opens settings_a.
     */
    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        super.getSharedPreferences("${name}_$namespace", mode)
}
