/*
 * Stores the given string as the current query, replacing the previous value without any trimming
 * or filtering.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class SetQueryFilter(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
    }
}
