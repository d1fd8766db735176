package br.com.obnomex.logistica.ui.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import br.com.obnomex.logistica.ui.scan.ScanFlash
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Revisão de custódia (evidência à vista): estado = pacotes **reais** do motorista
 * (observados do banco) + códigos conferidos na sessão de auditoria.
 *
 * **Honestidade antifraude:** cada leitura é validada contra os pacotes reais do
 * motorista; só conta como conferida se o código BIPADO estiver na rota de fato.
 * Código fora da rota dá feedback de ERRO e NÃO entra.
 */
class CustodyReviewViewModel(
    private val repository: PackageRepository,
) : ViewModel() {

    private val extras = MutableStateFlow(ReviewExtras())

    /**
     * Códigos da rota atual (para validar o bip), lidos do último valor observado.
     */
    private var routeCodes: Set<String> = emptySet()

    /** Estado da tela: pacotes do motorista da sessão + extras da auditoria. */
    val uiState: StateFlow<ReviewUiState> = combine(
        repository.observeSession().flatMapLatest { session ->
            if (session != null && session.userId.isNotBlank()) {
                repository.observeDriverPackages(session.userId)
            } else {
                // With no session or a blank userId the route is empty, so every valid scan is
                // reported as off-route.
                flowOf(emptyList<PackageEntity>())
            }
        },
        extras,
    ) { packages, ex ->
        routeCodes = packages.map { it.code }.toSet()
        ReviewUiState(
            packages = packages,
            checked = ex.checked,
            scanning = ex.scanning,
            flash = ex.flash,
            flashMessage = ex.flashMessage,
            flashCode = ex.flashCode,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ReviewUiState())

    // --- API da cena ---

    fun startAudit() {
        // Starting an audit drops earlier checks, so each audit counts from zero against the
        // current route.
        extras.update { it.copy(scanning = true, checked = emptySet()) }
        // Forgets the last code so it isn't debounced when the new audit starts.
        lastProcessedCode = null
    }

    fun stopAudit() {
        extras.update { it.copy(scanning = false) }
    }

    /** Reseta o estado da auditoria. */
    fun resetSession() {
        // Cancels the pending flash reset, so it can't change the fresh state after the reset.
        flashJob?.cancel()
        lastProcessedCode = null
        extras.value = ReviewExtras()
    }

    /**
     * Processa um bip honestamente: só conta se o código estiver na rota do motorista.
     */
    fun onRawScan(raw: String, format: String?) {
        val snap = extras.value
        // Scans are ignored while a flash is showing, so each result stays visible for its 700 ms
        // before the next is accepted.
        if (!snap.scanning || snap.flash != ScanFlash.NONE) return

        val now = System.currentTimeMillis()
        val parsed = PackageCodeNormalizer.fromScan(raw, format)
        if (parsed is PackageCodeParseResult.Rejected) {
            // Rejected reads are not recorded for debounce, so they can flash again as soon as the
            // current flash ends.
            pulse(ScanFlash.ERROR, parsed.reason, null)
            return
        }
        // Any other parse result is dropped without feedback.
        if (parsed !is PackageCodeParseResult.Ok) return
        val value = parsed.code.value

        // Anti-rajada: um mesmo código numa bipada contínua conta UMA vez.
        if (value == lastProcessedCode && now - lastProcessedAt < DEBOUNCE_MS) return
        // Recorded before the route and duplicate checks, so repeated off-route or already-checked
        // reads are also muted for 1.8 s.
        lastProcessedCode = value
        lastProcessedAt = now

        if (value !in routeCodes) {
            pulse(ScanFlash.ERROR, "Não está na sua rota.", value)
            return
        }
        // Uses the snapshot taken at entry. The flash gate makes a change between that read and
        // this check unlikely.
        if (value in snap.checked) {
            pulse(ScanFlash.DUPLICATE, "Já conferido.", value)
            return
        }

        extras.update { it.copy(checked = it.checked + value) }
        pulse(ScanFlash.SUCCESS, "Conferido.", value)
    }

    private var flashJob: Job? = null
    private var lastProcessedCode: String? = null
    private var lastProcessedAt: Long = 0L

    private fun pulse(kind: ScanFlash, msg: String, code: String?) {
        // Only one reset timer runs at a time, so an older timer can't clear a newer flash early.
        flashJob?.cancel()
        extras.update { it.copy(flash = kind, flashMessage = msg, flashCode = code) }
        flashJob = viewModelScope.launch {
            // The message and code stay in the state after the flash clears. Only the flash kind
            // is reset.
            delay(700L)
            extras.update { it.copy(flash = ScanFlash.NONE) }
        }
    }

    private companion object {
        const val DEBOUNCE_MS = 1_800L
    }

    /** Estado mutável da auditoria, combinado com os pacotes da rota. */
    private data class ReviewExtras(
        val checked: Set<String> = emptySet(),
        val scanning: Boolean = false,
        val flash: ScanFlash = ScanFlash.NONE,
        val flashMessage: String = "",
        val flashCode: String? = null,
    )

    class Factory(private val repository: PackageRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CustodyReviewViewModel(repository) as T
    }
}
