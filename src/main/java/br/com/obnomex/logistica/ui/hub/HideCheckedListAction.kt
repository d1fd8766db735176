/*
 * Callback that sets the shared showCheckedList flag to false through setShowCheckedList.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

private class HideCheckedListAction(
    private val showCheckedList: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = setShowCheckedList(showCheckedList, false)
}
