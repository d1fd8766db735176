package br.com.obnomex.logistica.ui.home

/** Faixa "pagamento recebido" do período pago; bannerKey identifica o período ao dispensar. */
data class PaymentBannerUi(
    val bannerKey: String,
    val periodLabel: String,
    val totalPaidCents: Long,
)
