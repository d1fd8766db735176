/*
 * Computes a delivery-rate percentage from a user-edited formula without running code: a
 * hand-written recursive-descent parser reads the string once, mapping single letters to package
 * counts and reading decimal literals. evaluate rejects blank or overlong input, then runs the
 * parser. A near-zero divisor, NaN or infinity yields a null percentage instead of an error, while
 * syntax problems become an Error carrying the parser's message. Valid results are rounded to
 * three decimals.
 */
package br.com.obnomex.logistica.domain.performance

/**
 * Calculadora de taxa de entrega (DS) com fórmula editável.
 *
 * A fórmula é escrita num mini-calculador próprio (sem avaliação dinâmica de código, apenas
 * `+ - * / ( )`).
 *
 * Variáveis:
 *  - `S` sucesso, `F` falhas, `H` no hub, `P` pendentes.
 *  - `T` total (S + F).
 */
object DsFormula {
    /**
     * With S=8 and F=2 this gives 8/(8+2)*100 = 80.0; with both zero the divisor is 0, so evaluate
     * returns a null value rather than an error.
     */
    const val DEFAULT = "S / (S + F) * 100"

    data class Counts(
        val success: Int,
        val failed: Int,
        val hub: Int = 0,
        val pending: Int = 0,
    ) {
        /**
         * Value of T in formulas; hub and pending are not included.
         */
        val total: Int get() = success + failed
    }

    /**
     * A null percent in Value means the result is undefined, while Error holds message text about
     * a malformed formula.
     */
    sealed interface Result {
        data class Value(val percent: Double?) : Result
        data class Error(val message: String) : Result
    }

    fun evaluate(formula: String, counts: Counts): Result {
        if (formula.isBlank()) return Result.Error("Informe a fórmula.")
        if (formula.length > 200) return Result.Error("Fórmula muito longa (máx. 200 caracteres).")
        return try {
            val raw = Parser(formula, counts).parse()
            // NaN and infinity are checked before rounding; round(raw*1000)/1000 turns 66.66666
            // into 66667/1000 = 66.667.
            if (raw.isNaN() || raw.isInfinite()) Result.Value(null)
            else Result.Value(kotlin.math.round(raw * 1000) / 1000.0)
        } catch (e: ArithmeticException) {
            // Divisão por zero na fórmula (ex.: DS = s / f com f = 0). Não é erro de digitação:
            // resultado indefinido.
            Result.Value(null)
        } catch (e: IllegalArgumentException) {
            // require failures also throw IllegalArgumentException, so they land here; the
            // fallback text covers a null message.
            Result.Error(e.message ?: "Fórmula inválida.")
        }
    }

    /** Parser recursivo descendente (gramática: expr := termo (('+'|'-') termo)*, etc.). */
    private class Parser(private val s: String, private val c: Counts) {
        /**
         * Read position shared by every method; it only moves forward.
         */
        private var i = 0

        fun parse(): Double {
            val v = expr()
            skipWs()
            // Leftover input is rejected, e.g. "S F" stops after S and reports 'F'.
            require(i == s.length) { "Caractere inesperado: '${s[i]}'." }
            return v
        }

        /**
         * Lowest precedence; the loop makes "S-F-H" evaluate as (S-F)-H, and both the ASCII hyphen
         * and the Unicode minus are accepted.
         */
        private fun expr(): Double {
            var acc = term()
            while (true) {
                skipWs()
                when {
                    eat('+') -> acc += term()
                    eat('-') || eat('−') -> acc -= term()
                    else -> return acc
                }
            }
        }

        private fun term(): Double {
            var acc = factor()
            while (true) {
                skipWs()
                when {
                    eat('*') || eat('×') || eat('x') || eat('X') -> acc *= factor()
                    eat('/') || eat('÷') -> {
                        val d = factor()
                        // Divisors below 1e-12 in magnitude count as zero; the ArithmeticException
                        // becomes a null value in evaluate.
                        if (kotlin.math.abs(d) < 1e-12) throw ArithmeticException()
                        acc /= d
                    }
                    else -> return acc
                }
            }
        }

        private fun factor(): Double {
            skipWs()
            // Unary signs recurse, so "--S" equals S.
            if (eat('-') || eat('−')) return -factor()
            if (eat('+')) return factor()
            if (eat('(')) {
                val v = expr()
                skipWs()
                require(eat(')')) { "Falta fechar parêntese." }
                return v
            }
            // Reached when an operand is expected at the end, e.g. "S +".
            if (i >= s.length) throw IllegalArgumentException("Fórmula incompleta.")
            val ch = s[i]
            if (ch.isDigit() || ch == '.' || ch == ',') {
                val start = i
                while (i < s.length && (s[i].isDigit() || s[i] == '.' || s[i] == ',')) i++
                val tok = s.substring(start, i).replace(',', '.')
                return tok.toDoubleOrNull() ?: throw IllegalArgumentException("Número inválido: $tok.")
            }
            // One character is consumed and matched case-insensitively, so "s" equals "S";
            // anything else, e.g. ')' in "()", is reported as an unknown variable.
            i++
            return when (ch.uppercaseChar()) {
                'S' -> c.success.toDouble()
                'F' -> c.failed.toDouble()
                'H' -> c.hub.toDouble()
                'P' -> c.pending.toDouble()
                'T' -> c.total.toDouble()
                else -> throw IllegalArgumentException("Variável desconhecida: '$ch'. Use S, F, H, P ou T.")
            }
        }

        private fun skipWs() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        /**
         * Advances only on a match, so a failed check leaves the position for the next
         * alternative.
         */
        private fun eat(ch: Char): Boolean = if (i < s.length && s[i] == ch) {
            i++
            true
        } else {
            false
        }
    }
}
