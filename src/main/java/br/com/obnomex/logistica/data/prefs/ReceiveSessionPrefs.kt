package br.com.obnomex.logistica.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The property delegate keeps one DataStore per process; a second store with this file name would
 * conflict.
 */
private val Context.receiveSessionStore: DataStore<Preferences> by preferencesDataStore(name = "receive_session_prefs")
