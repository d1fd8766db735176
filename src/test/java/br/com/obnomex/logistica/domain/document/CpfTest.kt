/*
 * Checks Cpf.isValid with correct check digits, altered check digits and an all-ones number, and
 * checks fieldState on a partial entry and on a full invalid one.
 */
package br.com.obnomex.logistica.domain.document

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CpfTest {
    @Test
    fun checkDigitsDecideValidity() {
        assertTrue(Cpf.isValid("529.982.247-25"))
        assertFalse(Cpf.isValid("529.982.247-26"))
        assertFalse(Cpf.isValid("111.111.111-11"))
        assertEquals(Cpf.FieldState.TYPING, Cpf.fieldState("529.98"))
        assertEquals(Cpf.FieldState.INVALID, Cpf.fieldState("52998224700"))
    }
}
