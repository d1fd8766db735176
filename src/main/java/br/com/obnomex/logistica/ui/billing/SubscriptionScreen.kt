/*
 * Renders the subscription and payment screen for the driver plan as one stateless composable that
 * reads every figure and flag from a SubscriptionUiState and reports each user action through
 * callbacks. The state's status string picks the headline, the explanatory text and which payment
 * block appears, while seat counts and prices come precomputed from the state and are only
 * formatted here. A seat stepper asks the caller to change the selected seat count, and a seat
 * upgrade, a new Pix charge or the display of an existing Pix code follow from that count, the
 * seat limit and whether a code is present. formatMoney, BreakdownRow and FeatureRow are the
 * shared helpers for amounts and rows, and copyPix puts the Pix code on the system clipboard.
 * While state.busy is true nearly every action control is disabled.
 */
package br.com.obnomex.logistica.ui.billing

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.ui.common.safeStatusBar
import java.util.Locale

/**
 * Card colour used only inside this file; the colours below are public and are used by both the
 * screen and the row helpers.
 */
private val CardBg = Color(0xFF143029)
val CardBorder = Color(0xFF1F4A3C)
val Mint = Color(0xFF2BD4A8)
val OnMint = Color(0xFF0B1F1A)
val Muted = Color(0xFFB8C9C0)

/**
 * Holds no state of its own, so every change the user asks for comes back as a new state from the
 * caller. The callbacks with empty defaults can be left out, and the back button is hidden when
 * onBackToHome is null.
 */
@Composable
fun SubscriptionScreen(
    state: SubscriptionUiState,
    onGeneratePix: () -> Unit,
    onPixCopied: () -> Unit,
    onOpenPixPortal: () -> Unit = {},
    onRetryStatus: () -> Unit,
    onAdjustSeats: (Int) -> Unit = {},
    onRequestSeatUpgrade: () -> Unit = {},
    onBackToHome: (() -> Unit)? = null,
    onLogout: () -> Unit,
) {
    // Captured during composition because the Pix copy button's click handler runs later and needs
    // a Context to reach the clipboard.
    val context = LocalContext.current
    // Read once per recomposition and used to disable buttons and to swap button labels for
    // spinners while an operation is in flight.
    val busy = state.busy

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fixed header row that sits outside the scrolling column, so the logout button and title
        // stay visible while the content scrolls.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            TextButton(onClick = onLogout, enabled = !busy) {
                Text("Sair", color = Mint)
            }
            Text(
                text = "Assinatura",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // Reserves width on the right to offset the leading logout button, so the weighted,
            // centred title lands near the middle of the row instead of being pushed to the right.
            Spacer(Modifier.width(72.dp))
        }

        // weight(1f) gives this column all the height left under the header, which gives
        // verticalScroll a bounded viewport. The padding comes after the scroll modifier, so it
        // sits inside the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(12.dp))

            // Two icons stacked in one Box, with the small one centred on the large one and nudged
            // down by its top padding.
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Shield,
                    contentDescription = null,
                    tint = Mint,
                    modifier = Modifier.size(96.dp),
                )
                Icon(
                    imageVector = Icons.Outlined.Inventory2,
                    contentDescription = null,
                    tint = Mint,
                    modifier = Modifier
                        .size(36.dp)
                        .padding(top = 8.dp),
                )
            }

            Spacer(Modifier.height(20.dp))

            // Status comparisons ignore case, so "trial" and "TRIAL" count the same. Any status
            // other than these three falls through to the default texts below.
            val isTrial = state.status.equals("TRIAL", ignoreCase = true)
            val isPendingPayment = state.status.equals("PENDING_PAYMENT", ignoreCase = true)
            val isExpired = state.status.equals("EXPIRED", ignoreCase = true)
            // Pending payment or expired always means no access, whatever the flags say. Otherwise
            // access holds when the server grants it or when the server is not required. Example:
            // status "ACTIVE", hasCommercialAccess false, serverRequired false gives true, so the
            // back-to-home button further down stays hidden.
            val hasCommercialAccess =
                !isPendingPayment &&
                    !isExpired &&
                    (state.hasCommercialAccess || !state.serverRequired)
            // The branches are checked in order, so a trial status wins over the others. Expired
            // gets its own headline but shares the default body text below.
            Text(
                text = when {
                    isTrial -> "Teste gratuito de 30 dias"
                    isPendingPayment -> "Aparelho já vinculado"
                    isExpired -> "Assinatura vencida"
                    else -> "Sua operação protegida"
                },
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = when {
                    // When trialDaysRemaining is null the text omits the day count instead of
                    // printing "null".
                    isTrial -> {
                        val days = state.trialDaysRemaining
                        if (days != null) {
                            "Você tem $days dia(s) de teste. Neste período a bipagem está liberada. Depois será preciso pagar o Pix."
                        } else {
                            "Teste gratuito ativo. A bipagem está liberada até o fim do período."
                        }
                    }
                    isPendingPayment ->
                        "Este aparelho (ou CNPJ) já está ligado a uma operação. " +
                            "Você pode entrar no app, mas a bipagem só libera após o Pix."
                    else ->
                        "A bipagem de pacotes só libera após o Pix confirmado no servidor."
                },
                color = Muted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 8.dp),
            )

            Spacer(Modifier.height(28.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = CardBg,
                border = BorderStroke(1.dp, CardBorder),
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "PLANO MENSAL",
                        color = Mint,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.2.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    // A single Text built from three styled spans, so the currency prefix, the
                    // amount and the period suffix keep their separate sizes on one baseline.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium)) {
                                append("R$ ")
                            }
                            withStyle(SpanStyle(fontSize = 36.sp, fontWeight = FontWeight.Bold)) {
                                append(formatMoney(state.projectedMonthly))
                            }
                            withStyle(
                                SpanStyle(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal,
                                    color = Muted,
                                ),
                            ) {
                                append(" /mês")
                            }
                        },
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                    // The before-and-after line appears only when extra seats are selected. With
                    // zero extras the base price equals the total, so the line would add nothing.
                    if (state.extraSeats > 0) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = "De R$ ${formatMoney(state.basePrice)} → R$ ${formatMoney(state.projectedMonthly)}",
                            color = Mint,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )
                    }

                    Spacer(Modifier.height(14.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFF0F2420),
                        border = BorderStroke(1.dp, CardBorder.copy(alpha = 0.7f)),
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Every amount in the breakdown is taken as-is from the state and
                            // nothing is summed here. The base plus the extras matching the total
                            // depends on whoever builds SubscriptionUiState.
                            BreakdownRow(
                                label = "Base (${state.includedDrivers} motorista(s))",
                                value = "R$ ${formatMoney(state.basePrice)}",
                            )
                            if (state.extraSeats > 0) {
                                BreakdownRow(
                                    label = "${state.extraSeats}× motorista(s) extra(s) (R$ ${formatMoney(state.extraDriverPrice)} cada)",
                                    value = "R$ ${formatMoney(state.extraDriversCost)}",
                                )
                            }
                            // A thickness of 0.dp equals Dp.Hairline, which the Material3 divider
                            // draws as a one-pixel line whatever the screen density.
                            HorizontalDivider(
                                color = CardBorder,
                                thickness = 0.dp,
                            )
                            BreakdownRow(
                                label = "Total ${state.selectedSeats} motorista(s)",
                                value = "R$ ${formatMoney(state.projectedMonthly)}",
                                emphasize = true,
                            )
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    Text(
                        text = "Motoristas no plano (limite atual: ${state.driverSeatLimit})",
                        color = Muted,
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // The minus button stops at includedDrivers and the plus button stops at
                        // 50, so these enabled checks are the only bounds this screen puts on the
                        // deltas it passes to onAdjustSeats. Example: with includedDrivers 2 and
                        // selectedSeats 2, minus is disabled.
                        TextButton(
                            onClick = { onAdjustSeats(-1) },
                            enabled = !busy && state.selectedSeats > state.includedDrivers,
                        ) {
                            Text("−", color = Mint, fontSize = 24.sp)
                        }
                        Text(
                            text = "${state.selectedSeats}",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        TextButton(
                            onClick = { onAdjustSeats(1) },
                            enabled = !busy && state.selectedSeats < 50,
                        ) {
                            Text("+", color = Mint, fontSize = 24.sp)
                        }
                    }

                    Spacer(Modifier.height(18.dp))
                    HorizontalDivider(
                        color = CardBorder,
                    )
                    Spacer(Modifier.height(18.dp))

                    FeatureRow("Custódia de cada pacote")
                    Spacer(Modifier.height(12.dp))
                    FeatureRow("Entregas registradas com GPS")
                    Spacer(Modifier.height(12.dp))
                    FeatureRow("Financeiro e reserva PNR")

                    Spacer(Modifier.height(8.dp))

                    // An upgrade is offered only when the selection exceeds the current limit and
                    // no Pix code is pending. Once a code exists, this block hides and the Pix
                    // display below takes over, which keeps two payment actions from appearing at
                    // the same time.
                    val needsSeatUpgrade =
                        state.selectedSeats > state.driverSeatLimit &&
                            state.pixCopiaCola.isNullOrBlank()
                    if (needsSeatUpgrade) {
                        Button(
                            onClick = onRequestSeatUpgrade,
                            enabled = !busy,
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Mint,
                                contentColor = OnMint,
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                        ) {
                            // While busy, a spinner replaces the label, and the disabled button
                            // keeps its 52.dp height so the layout does not jump.
                            if (busy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    color = OnMint,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Text(
                                    text = "Pagar R$ ${formatMoney(state.seatUpgradeCost)} — liberar motoristas",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // During a trial the upgrade charges only the extra seats. Otherwise the
                        // text announces the new monthly total, taken from projectedMonthly.
                        Text(
                            text = if (isTrial) {
                                "No teste a base é grátis. Você paga só os motoristas extras; o trial continua."
                            } else {
                                "A mensalidade passa a R$ ${formatMoney(state.projectedMonthly)} na próxima renovação."
                            },
                            color = Muted,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(12.dp))
                    }

                    // The when below is ordered. A trial with a home callback and no code shows
                    // the "use my trial" button. Otherwise any existing code is shown. Otherwise a
                    // non-trial status gets the generate button. A trial without onBackToHome and
                    // without a code shows none of these.
                    val hasPix = !state.pixCopiaCola.isNullOrBlank()
                    when {
                        isTrial && onBackToHome != null && !hasPix -> {
                            // When the selection exceeds the limit, this button is dimmed through
                            // its colours only and stays clickable, so the user can still enter
                            // the app with the seats the trial already allows.
                            Button(
                                onClick = onBackToHome,
                                enabled = !busy,
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (state.selectedSeats > state.driverSeatLimit)
                                        CardBorder else Mint,
                                    contentColor = if (state.selectedSeats > state.driverSeatLimit)
                                        Muted else OnMint,
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                            ) {
                                Text(
                                    text = "Usar meu teste",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = "Com ${state.driverSeatLimit} motorista(s) no teste. Extras liberam após o Pix acima.",
                                color = Muted,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // Same test as hasPix. Reaching this branch means either a non-trial
                        // status or a trial where a code is already pending or no home callback
                        // was given.
                        !state.pixCopiaCola.isNullOrBlank() -> {
                            Text(
                                text = state.pixAmountLabel.orEmpty(),
                                color = Mint,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.height(8.dp))
                            // The on-screen code is cut to three lines with an ellipsis, but the
                            // copy button below copies the full string from the state.
                            Text(
                                text = state.pixCopiaCola.orEmpty(),
                                color = Muted,
                                fontSize = 11.sp,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(14.dp))
                            // The clipboard is written before onPixCopied runs, so whatever the
                            // callback starts happens after the code is already available to
                            // paste.
                            Button(
                                onClick = {
                                    copyPix(context, state.pixCopiaCola.orEmpty())
                                    onPixCopied()
                                },
                                enabled = !busy,
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Mint,
                                    contentColor = OnMint,
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                            ) {
                                // The label changes once payment polling is active, since by then
                                // the user has probably copied the code once already.
                                Text(
                                    text = if (state.isPollingPayment) {
                                        "Copiar Pix novamente"
                                    } else {
                                        "Copiar Pix e pagar"
                                    },
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            if (state.isPollingPayment) {
                                Spacer(Modifier.height(14.dp))
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        color = Mint,
                                        strokeWidth = 2.dp,
                                    )
                                    Text(
                                        text = "Confirmando no banco…",
                                        color = Muted,
                                        fontSize = 13.sp,
                                    )
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // A new code is requested the same way the first was chosen: the
                            // upgrade flow while the selection exceeds the limit, the plain Pix
                            // flow otherwise. It stays disabled during polling so a new charge
                            // cannot be requested while a payment is being confirmed.
                            TextButton(
                                onClick = {
                                    if (state.selectedSeats > state.driverSeatLimit) {
                                        onRequestSeatUpgrade()
                                    } else {
                                        onGeneratePix()
                                    }
                                },
                                enabled = !busy && !state.isPollingPayment,
                            ) {
                                Text("Gerar novo Pix", color = Mint)
                            }
                        }
                        // Non-trial status with no pending code: the only payment action offered
                        // is generating a first Pix.
                        !isTrial -> {
                            // The disabled colours are set explicitly, so while busy the button
                            // stays visibly mint, only faded, instead of turning to the theme's
                            // grey.
                            Button(
                                onClick = onGeneratePix,
                                enabled = !busy,
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Mint,
                                    contentColor = OnMint,
                                    disabledContainerColor = Mint.copy(alpha = 0.45f),
                                    disabledContentColor = OnMint.copy(alpha = 0.6f),
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                            ) {
                                if (busy) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(22.dp),
                                        color = OnMint,
                                        strokeWidth = 2.dp,
                                    )
                                } else {
                                    Text(
                                        text = "Gerar Pix e liberar",
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(10.dp))
                    // Shown in every status and disabled only while busy. With the default empty
                    // callback it does nothing.
                    TextButton(onClick = onOpenPixPortal, enabled = !busy) {
                        Text("Abrir portal web do Pix", color = Mint)
                    }
                }
            }

            // A null or blank message shows nothing. isError switches only the colour, and the
            // text is the same either way.
            if (!state.message.isNullOrBlank()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = state.message,
                    color = if (state.isError) {
                        MaterialTheme.colorScheme.error
                    } else {
                        Muted
                    },
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(20.dp))
            // Offered only when a home callback exists and the computed access is false. During a
            // trial, the "use my trial" button above can call the same callback too.
            if (onBackToHome != null && !hasCommercialAccess) {
                TextButton(onClick = onBackToHome, enabled = !busy) {
                    Text("Voltar ao início", color = Mint)
                }
                Spacer(Modifier.height(10.dp))
            }
            // Stays available in every status so the user can ask for a refresh after paying,
            // except while busy.
            TextButton(onClick = onRetryStatus, enabled = !busy) {
                Text("Atualizar status", color = Muted)
            }

            Spacer(Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    tint = Mint.copy(alpha = 0.85f),
                    modifier = Modifier.size(14.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "Pagamento confirmado só pelo servidor (Pix Sicredi)",
                    color = Muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Uses the clipboard system service and replaces the primary clip with a plain-text clip labelled
 * "Pix". Any earlier clipboard content is overwritten.
 */
fun copyPix(context: android.content.Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Pix", text))
}

/**
 * Always two decimals, rounded, with no thousands grouping and a comma as the decimal mark.
 * Example: 1234.5 becomes "1234,50" and 59.999 becomes "60,00". The replace makes sure the
 * separator is a comma even if formatting produced a dot.
 */
fun formatMoney(value: Double): String =
    String.format(Locale("pt", "BR"), "%.2f", value)
        .replace('.', ',')

/**
 * Label on the left and amount on the right across the full width. emphasize switches colour, size
 * and weight on both sides together and is used for the total line.
 */
@Composable
fun BreakdownRow(label: String, value: String, emphasize: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label takes all free width, so a long label wraps onto more lines while the
        // amount stays whole at the right edge.
        Text(
            text = label,
            color = if (emphasize) {
                MaterialTheme.colorScheme.onBackground
            } else {
                Muted
            },
            fontSize = if (emphasize) 13.sp else 12.sp,
            fontWeight = if (emphasize) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            color = if (emphasize) Mint else MaterialTheme.colorScheme.onBackground,
            fontSize = if (emphasize) 14.sp else 12.sp,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * One feature line: a check icon in a tinted circle followed by the text. It has no click
 * behaviour.
 */
@Composable
private fun FeatureRow(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // clip comes before background, so the tinted fill is drawn inside the circle instead of
        // as a square.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(Mint.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = Mint,
                modifier = Modifier.size(14.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
