/*
 * A closed set of scan results that callers can match exhaustively; every case except Rejected
 * carries the scanned PackageCode, and every case except Identified carries a message.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.packageid.PackageCode

/** Outcome of applying a scanned package code. */
sealed class ScanApplyResult {
    data class Created(val code: PackageCode, val message: String) : ScanApplyResult()
    /**
     * Unlike AlreadyExists, state is nullable here and no message is included, so callers must
     * handle a missing state.
     */
    data class Identified(val code: PackageCode, val known: Boolean, val state: PackageState?) : ScanApplyResult()
    data class AlreadyExists(val code: PackageCode, val state: PackageState, val message: String) : ScanApplyResult()
    data class ReturnedToAgency(val code: PackageCode, val message: String) : ScanApplyResult()
    data class RemovedFromAgency(val code: PackageCode, val message: String) : ScanApplyResult()
    data class DeliveryCancelled(val code: PackageCode, val message: String) : ScanApplyResult()
    data class Rejected(val message: String) : ScanApplyResult()
}
