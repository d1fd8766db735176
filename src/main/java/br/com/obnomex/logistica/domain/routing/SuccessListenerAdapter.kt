/*
 * Adapts a Kotlin lambda to the Play services OnSuccessListener interface, passing each task
 * result straight through.
 */
package br.com.obnomex.logistica.domain.routing

import com.google.android.gms.tasks.OnSuccessListener

private class SuccessListenerAdapter(
    val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
