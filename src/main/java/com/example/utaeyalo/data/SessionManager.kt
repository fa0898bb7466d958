/*
 * Stores the passenger's name and type in a Preferences DataStore named "session" and exposes them
 * as flows. saveSession writes both keys in one edit, the two readers re-emit whenever the store
 * changes, and clearSession removes every key, so isSessionAvailable then emits false.
 */
package com.example.utaeyalo.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Context.dataStore by preferencesDataStore(name = "session")

object SessionManager {
    private val KEY_NAMA = stringPreferencesKey("nama_penumpang")
    private val KEY_JENIS = stringPreferencesKey("jenis_penumpang")

    suspend fun saveSession(context: Context, nama: String, jenis: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_NAMA] = nama
            prefs[KEY_JENIS] = jenis
        }
    }

    fun getSession(context: Context): Flow<Pair<String, String>> {
        return context.dataStore.data.map { prefs ->
            val nama = prefs[KEY_NAMA] ?: ""
            val jenis = prefs[KEY_JENIS] ?: ""
            nama to jenis
        }
    }

    fun isSessionAvailable(context: Context): Flow<Boolean> {
        return context.dataStore.data.map { prefs ->
            prefs[KEY_NAMA] != null && prefs[KEY_JENIS] != null
        }
    }

    suspend fun clearSession(context: Context) {
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
