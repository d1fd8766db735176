package br.com.obnomex.logistica.domain.privacy

/** Formatação e mascaramento de dados sensíveis na UI (CPF, chave Pix, e-mail). */
object PrivacyMasks {

    /** CPF formatado: ###.###.###-## */
    fun formatCpf(raw: String?): String = run {
        val digits = (raw ?: "").filter { it.isDigit() }
        if (digits.length < 11) "CPF não informado" else {
            // Digits beyond 11 are dropped; "123.456.789-0099" formats as 123.456.789-00.
            val d = digits.take(11)
            "%s.%s.%s-%s".format(d.substring(0, 3), d.substring(3, 6), d.substring(6, 9), d.substring(9))
        }
    }

    /** Máscara mínima com o formato (primeiros 3, últimos 2 visíveis). */
    fun maskCpf(raw: String?): String = run {
        val digits = (raw ?: "").filter { it.isDigit() }
        if (digits.length < 11) "CPF não informado" else {
            val d = digits.take(11)
            "%s.###.###-%s".format(d.take(3), d.takeLast(2))
        }
    }

    /** Linha com prefixo "CPF: " quando há CPF completo. */
    fun cpfLine(raw: String?): String {
        val masked = maskCpf(raw)
        // Counts digits in the raw input, not just length, so "CPF: " is added exactly when
        // maskCpf produced a masked value rather than the fallback text.
        return if (raw?.count { it.isDigit() } ?: 0 >= 11) "CPF: $masked" else masked
    }

    /** Chave Pix: mostra só os 4 últimos caracteres; chaves curtas não são exibidas. */
    fun maskPixKey(raw: String?): String {
        val key = (raw ?: "").trim()
        if (key.isBlank()) return "Pix não cadastrado"
        // Keys of 4 characters or fewer are not shown at all, since the last 4 would reveal the
        // whole key.
        if (key.length <= 4) return "Pix cadastrado"
        return "Pix ••••••••" + key.takeLast(4)
    }

    /** E-mail mascarado: primeiros 2 chars + "••••" + domínio. */
    fun maskEmail(raw: String?): String {
        val e = (raw ?: "").trim()
        if (e.isBlank() || '@' !in e) return "E-mail não cadastrado"
        val at = e.indexOf('@')
        val local = e.take(at)
        val domain = e.substring(at)
        return local.take(2) + "••••" + domain
    }

    /** Rótulo curto do tipo de chave Pix para a UI (sem expor o valor). */
    fun pixKeyTypeLabel(raw: String?): String {
        val key = (raw ?: "").trim()
        if (key.isBlank()) return "Não cadastrada"
        val digits = key.filter { it.isDigit() }
        return when {
            // An 11-digit key without '@' or a leading '+' is read as CPF; with '+' it falls
            // through to Telefone.
            digits.length == 11 && '@' !in key && !key.startsWith("+") -> "CPF"
            // 14 digits wins over '@', so an e-mail with 14 digits in it is labelled CNPJ.
            digits.length == 14 -> "CNPJ"
            '@' in key -> "E-mail"
            digits.length in 10..13 -> "Telefone"
            else -> "Aleatória"
        }
    }

    /** "N motorista(s)". */
    fun motoristasLabel(count: Int): String =
        if (count == 1) "1 motorista" else "$count motoristas"
}
