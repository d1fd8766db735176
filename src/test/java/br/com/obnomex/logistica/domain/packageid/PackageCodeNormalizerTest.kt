/*
 * Pins down PackageCodeNormalizer.fromScan: spaced digits become a bare-digit PackageCode, a code
 * with letters and a dash is rejected with a reason BarcodeFrameSelector treats as a silent
 * auxiliary reject, and a blank scan is rejected with a reason it does not.
 */
package br.com.obnomex.logistica.domain.packageid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PackageCodeNormalizerTest {
    @Test
    fun onlyDigitsAreAPackageIdAndOtherBarcodesAreSilent() {
        assertEquals(PackageCodeParseResult.Ok(PackageCode("4412345678")), PackageCodeNormalizer.fromScan(" 4412 345678 ", "MANUAL"))
        val aux = PackageCodeNormalizer.fromScan("BR-123", null) as PackageCodeParseResult.Rejected
        assertTrue(BarcodeFrameSelector.isSilentAuxiliaryReject(aux.reason))
        val blank = PackageCodeNormalizer.fromScan("  ") as PackageCodeParseResult.Rejected
        assertFalse(BarcodeFrameSelector.isSilentAuxiliaryReject(blank.reason))
    }
}
