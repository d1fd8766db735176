/*
 * Renders the drivers' reserve balances for management, turning a DriverReservesViewModel state
 * into one of three views: a spinner, an error with retry, or a list. DriverReservesRoute creates
 * the view model through its factory, and DriverReservesScreen collects the state and picks the
 * branch. The data branch shows one summary card for the fleet totals, then one card per driver,
 * with a local toggle that hides inactive drivers. The toolbar refresh and the retry button both
 * call the view model's reload. ReserveCard and ReserveRow give every card the same frame and
 * label/value layout, and formatLocalDate shows UTC timestamps in São Paulo local time.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import br.com.obnomex.logistica.data.remote.DriverReserveDto
import br.com.obnomex.logistica.data.remote.DriverReservesDto
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.management.managementDangerSoft
import br.com.obnomex.logistica.ui.management.managementMuted

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun DriverReservesRoute(
    financeRepository: FinanceRepository,
    onBack: () -> Unit,
) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so it survives
    // recomposition and configuration changes. The factory, and the repository it holds, is used
    // only when that owner has no instance yet.
    val viewModel: DriverReservesViewModel = viewModel(
        factory = DriverReservesViewModel.Factory(financeRepository),
    )
    DriverReservesScreen(viewModel = viewModel, onBack = onBack)
}

@Composable
fun DriverReservesScreen(viewModel: DriverReservesViewModel, onBack: () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED, so updates that arrive in the
    // background are picked up on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Plain remember is not saved across activity recreation, so the list falls back to hiding
    // inactive drivers after a rotation.
    var showInactive by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar(),
    ) {
        LogisticaTopAppBar(
            title = "Reservas dos motoristas",
            onBack = onBack,
            actionIcon = Icons.Default.Refresh,
            actionContentDescription = "Atualizar",
            onAction = viewModel::reload,
        )

        // The order of the branches sets priority: loading beats error, and error beats data.
        // While isLoading is true the list is replaced by the spinner even if older data is still
        // held. If none of the three holds, only the top bar is drawn.
        when {
            state.isLoading -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
            state.error != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The !! is needed because state is a delegated property, which Kotlin cannot
                // smart-cast after the null check above.
                Text(state.error!!, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = viewModel::reload) { Text("Tentar novamente") }
            }
            state.data != null -> {
                val data = state.data!!
                // Counted over the full list, not the filtered one, so the toggle label keeps
                // showing the same number whether inactive drivers are visible or not.
                val inactiveCount = data.drivers.count { !it.active }
                // Example: 5 drivers with 2 inactive gives 3 cards and the label "Mostrar inativos
                // (2)". After a tap all 5 show and the label becomes "Ocultar inativos (2)".
                val drivers = data.drivers.filter { showInactive || it.active }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        ReservesSummaryCard(data)
                    }
                    // The toggle is offered only when at least one inactive driver exists.
                    if (inactiveCount > 0) {
                        item {
                            TextButton(onClick = { showInactive = !showInactive }) {
                                Text(
                                    if (showInactive) {
                                        "Ocultar inativos ($inactiveCount)"
                                    } else {
                                        "Mostrar inativos ($inactiveCount)"
                                    },
                                )
                            }
                        }
                    }
                    // This tests the filtered list, so it also fires when every driver is inactive
                    // and the toggle is off, even though the summary still counts them.
                    if (drivers.isEmpty()) {
                        item {
                            Text(
                                "Nenhum motorista com reserva lançada.",
                                color = managementMuted,
                                fontSize = 13.sp,
                            )
                        }
                    }
                    // Lazy list keys must be unique, so each driverId may appear once in
                    // data.drivers. The key also keeps item state tied to the driver when the
                    // toggle inserts or removes cards.
                    items(drivers, key = { it.driverId }) { driver ->
                        DriverReserveCard(driver)
                    }
                }
            }
        }
    }
}

@Composable
internal fun ReservesSummaryCard(data: DriverReservesDto) {
    ReserveCard {
        Text("Total no app (hoje)", color = managementMuted, fontSize = 13.sp)
        Text(
            PayRules.formatBrl(data.totalDisplayBalanceCents),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "Soma do saldo que cada motorista vê no app (descontos das entregas − PNR).",
            color = managementMuted,
            fontSize = 12.sp,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        Text(
            "Caixinha até a quinzena anterior",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            PayRules.formatBrl(data.totalDisplayBalanceAsOfPreviousPeriodEndCents),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        // A blank previous-period label switches to a generic sentence, so no empty name is
        // spliced into the text.
        Text(
            if (data.previousPeriodLabel.isNotBlank()) {
                "Saldo no fim de ${data.previousPeriodLabel} — use este valor para conferir a caixinha " +
                    "no dia do pagamento (ainda não inclui o que entrou em ${data.currentPeriodLabel})."
            } else {
                "Saldo até o fim da quinzena anterior (sem o período atual)."
            },
            color = managementMuted,
            fontSize = 12.sp,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        ReserveRow(
            "Descontado das entregas (desde o início)",
            PayRules.formatBrl(data.totalContributedCents),
        )
        // Amounts taken out of the reserve go through the debit formatter, while contributions use
        // the plain one.
        ReserveRow(
            "Usado para cobrir PNR",
            PayRules.formatBrlDebit(data.totalUsedByPnrCents),
        )
        // The deficit row is omitted when the total is zero or negative.
        if (data.totalDeficitCents > 0L) {
            ReserveRow(
                "PNR acima da reserva (déficit)",
                PayRules.formatBrlDebit(data.totalDeficitCents),
                danger = true,
            )
        }
        // This total row is always shown, even at zero. The per-driver card hides its own
        // current-period row in that case.
        ReserveRow(
            "Entrou no período atual (${data.currentPeriodLabel})",
            PayRules.formatBrl(data.currentPeriodContributedCents),
        )
        ReserveRow(
            "Reserva por entrega hoje",
            PayRules.formatBrl(data.reservePerDeliveryCents),
        )
    }
}

@Composable
internal fun DriverReserveCard(driver: DriverReserveDto) {
    ReserveCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(driver.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                Text(
                    if (driver.active) {
                        "${driver.deliveriesCount} entregas pagas"
                    } else {
                        "Inativo · ${driver.deliveriesCount} entregas pagas"
                    },
                    color = managementMuted,
                    fontSize = 12.sp,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Saldo no app", color = managementMuted, fontSize = 11.sp)
                Text(
                    PayRules.formatBrl(driver.displayBalanceCents),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        // Unlike the header balance, this figure leaves out what entered in the current period.
        ReserveRow(
            "Caixinha até quinzena anterior",
            PayRules.formatBrl(driver.displayBalanceAsOfPreviousPeriodEndCents),
        )
        ReserveRow(
            "Descontado das entregas",
            PayRules.formatBrl(driver.contributedCents),
        )
        // The row is shown for any nonzero amount, negative included, and hidden only at exactly
        // zero.
        if (driver.usedByPnrCents != 0L) {
            ReserveRow(
                "Usado em PNR",
                PayRules.formatBrlDebit(driver.usedByPnrCents),
            )
        }
        // A negative balance is negated before formatting, so the debit formatter gets a
        // magnitude. For example, -1500 cents becomes 1500.
        if (driver.balanceCents < 0L) {
            ReserveRow(
                "Déficit (PNR maior que a reserva)",
                PayRules.formatBrlDebit(-driver.balanceCents),
                danger = true,
            )
        }
        if (driver.currentPeriodContributedCents > 0L) {
            ReserveRow(
                "Entrou neste período",
                PayRules.formatBrl(driver.currentPeriodContributedCents),
            )
        }
        // The row disappears both when there is no timestamp and when formatLocalDate cannot parse
        // it.
        driver.lastContributionAtUtc?.let { iso ->
            formatLocalDate(iso)?.let { label ->
                ReserveRow("Último desconto", label)
            }
        }
        // Example: 10 paid deliveries with 8 reserve entries gives deliveriesWithoutReserve of 2,
        // so the note reads "2 entrega(s) sem lançamento de reserva (8 lançamentos para 10
        // entregas)".
        if (driver.deliveriesWithoutReserve > 0) {
            Text(
                "${driver.deliveriesWithoutReserve} entrega(s) sem lançamento de reserva " +
                    "(${driver.reserveEntriesCount} lançamentos para ${driver.deliveriesCount} entregas). " +
                    "Normal se a reserva estava em R$ 0,00 na época.",
                color = managementDangerSoft,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun ReserveRow(label: String, value: String, danger: Boolean = false) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
            fontSize = 13.sp,
        )
        Text(
            value,
            color = if (danger) managementDangerSoft else MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Shared frame for both card types: a 16dp rounded outline and surface fill, 16dp inner padding
 * applied after them, and 6dp between stacked children.
 */
@Composable
private fun ReserveCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
                RoundedCornerShape(16.dp),
            )
            .background(
                MaterialTheme.colorScheme.surface,
                RoundedCornerShape(16.dp),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = { content() },
    )
}

/**
 * Any parse or format exception becomes null, so a malformed timestamp hides the row instead of
 * crashing composition. The result uses the fixed America/Sao_Paulo zone and a 24-hour dd/MM/yyyy
 * HH:mm pattern, whatever the device's own time zone is.
 */
private fun formatLocalDate(iso: String): String? = runCatching {
    Instant.parse(iso)
        .atZone(ZoneId.of("America/Sao_Paulo"))
        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
}.getOrNull()
