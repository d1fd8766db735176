/*
 * Extracts a recipient name and an 11-digit CPF from pasted text by trying several strategies in
 * turn and returning the first one that yields either value. The input is normalized and then
 * tried in this order: as tab, pipe or semicolon columns; as separate lines; as columns split by
 * wide whitespace; by a CPF pattern search in free text; and finally as a bare CPF or a bare name.
 * The three split-based passes share one rule. The first segment whose digits count 11 is the CPF,
 * and the first other segment with fewer than 9 digits and at least one letter is the name.
 */
package br.com.obnomex.logistica.domain.document

/**
 * Tenta separar nome e CPF em conteúdo do [ClipboardManager], planilhas/padrões variados.
 * Não é perfeito para todo layout exótico; devolve o melhor esforço.
 */
object RecipientClipboardParser {

    data class Parsed(
        val name: String?,
        val cpfDigits: String?,
    )

    fun parse(raw: String?): Parsed {
        if (raw.isNullOrBlank()) return Parsed(null, null)
        /**
         * Exotic spaces become plain spaces, and vertical tab and form feed become tabs, so later
         * splits treat them as separators.
         */
        val normalizedBase =
            raw.replace('\u00A0', ' ')
                .replace('\u2007', ' ')
                .replace('\u202F', ' ')
                .replace('\u000B', '\t')
                .replace('\u000C', '\t')
                .trim()

        /**
         * Only this copy unifies the separators; the later passes work on normalizedBase, where
         * pipes and semicolons remain ordinary text.
         */
        val sepUnified =
            normalizedBase
                .replace('|', '\t')
                .replace(';', '\t')

        if (sepUnified.contains('\t')) {
            val parts = sepUnified.split('\t').map { it.trim() }.filter { it.isNotEmpty() }

            val cpf11 =
                parts.firstOrNull { Cpf.digitsOnly(it).length == 11 }

            // A segment such as "123.456.789" has 9 digits, so it is rejected as a name even
            // though it is not a full CPF.
            fun segmentRejectedFromNome(seg: String): Boolean {
                if (seg == cpf11) return true
                return Cpf.digitsOnly(seg).length >= 9 || !seg.any(Char::isLetter)
            }

            val nome =
                parts.firstOrNull { part -> !segmentRejectedFromNome(part) }

            // When neither value is found, control falls through to the line-based pass instead of
            // returning empty.
            if (nome != null || cpf11 != null) {
                val cpf = cpf11?.let(Cpf::digitsOnly)?.takeIf { it.length == 11 }
                // A one-character name is reported as null while the CPF is still returned.
                return Parsed(nome?.takeIf { it.length >= 2 }, cpf)
            }
        }

        val lineSegs =
            normalizedBase.lines()
                .map(String::trim)
                .filter(String::isNotEmpty)

        if (lineSegs.size >= 2) {
            val cpf11 = lineSegs.firstOrNull { Cpf.digitsOnly(it).length == 11 }
            fun lineRejectedFromNome(seg: String) =
                seg == cpf11 ||
                    Cpf.digitsOnly(seg).length >= 9 ||
                    !seg.any(Char::isLetter)
            val nome = lineSegs.firstOrNull { !lineRejectedFromNome(it) }
            if (nome != null || cpf11 != null) {
                val cpf = cpf11?.let(Cpf::digitsOnly)?.takeIf { it.length == 11 }
                return Parsed(nome?.takeIf { it.length >= 2 }, cpf)
            }
        }

        /**
         * A run of two or more whitespace characters separates grid columns, so single spaces
         * inside a name stay intact.
         */
        val gridCols =
            normalizedBase
                .split(Regex("\\s{2,}"))
                .map(String::trim)
                .filter(String::isNotEmpty)
        if (gridCols.size >= 2) {
            val cpf11 = gridCols.firstOrNull { Cpf.digitsOnly(it).length == 11 }
            fun colRejectedFromNome(seg: String) =
                seg == cpf11 ||
                    Cpf.digitsOnly(seg).length >= 9 ||
                    !seg.any(Char::isLetter)
            val nome = gridCols.firstOrNull { !colRejectedFromNome(it) }
            if (nome != null || cpf11 != null) {
                val cpf = cpf11?.let(Cpf::digitsOnly)?.takeIf { it.length == 11 }
                return Parsed(nome?.takeIf { it.length >= 2 }, cpf)
            }
        }

        /**
         * With "Ana Souza 123.456.789-09", the match is the CPF text and the remainder collapses
         * to "Ana Souza".
         */
        CPF_IN_TEXT.findAll(normalizedBase).lastOrNull()?.let { m ->
            val cpf = m.value.let(Cpf::digitsOnly).takeIf { it.length == 11 }
            val remainder =
                normalizedBase.replace(m.value, " ")
                    .replace(Regex("\\s+"), " ")
                    .trim()
                    .takeIf { it.length >= 2 && it.any(Char::isLetter) }
            if (remainder != null || cpf != null) return Parsed(remainder, cpf)
        }

        /**
         * Accepts input with 11 digits only if it contains no letters at all.
         */
        val onlyCpf = normalizedBase.let { Cpf.digitsOnly(it).takeIf { d -> d.length == 11 } }
        if (onlyCpf != null && normalizedBase.any(Char::isLetter).not()) {
            return Parsed(null, onlyCpf)
        }

        val nomeLiteral = normalizedBase.takeIf { it.any(Char::isLetter) && Cpf.digitsOnly(it).length < 9 }
        if (nomeLiteral != null && nomeLiteral.length >= 2) {
            return Parsed(nomeLiteral, null)
        }

        return Parsed(null, null)
    }

    /**
     * Matches a CPF with optional dots and dash, or 11 bare digits.
     */
    private val CPF_IN_TEXT =
        Regex("\\d{3}\\.?\\d{3}\\.?\\d{3}-?\\d{2}|\\d{11}")
}
