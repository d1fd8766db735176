/*
 * Resumes a waiting coroutine with the exception from a failed text-recognition task, so the
 * suspended caller gets it thrown.
 */
package br.com.obnomex.logistica.domain.routing

import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.text.Text
import kotlinx.coroutines.CancellableContinuation

private class RecognizeVisionFailureListener(
    val cont: CancellableContinuation<Text>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        cont.resumeWith(Result.failure(exception))
    }
}
