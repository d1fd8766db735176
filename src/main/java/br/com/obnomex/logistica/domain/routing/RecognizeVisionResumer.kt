/*
 * Resumes a waiting coroutine with the recognized Text when used as a success callback, so the
 * suspended call completes normally.
 */
package br.com.obnomex.logistica.domain.routing

import com.google.mlkit.vision.text.Text
import kotlinx.coroutines.CancellableContinuation

private class RecognizeVisionResumer(
    val cont: CancellableContinuation<Text>
) : (Text) -> Unit {
    override fun invoke(text: Text) {
        cont.resumeWith(Result.success(text))
    }
}
