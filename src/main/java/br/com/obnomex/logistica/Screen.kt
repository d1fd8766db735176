/*
 * Defines the app's destinations as a closed set. Screens needing no arguments are singleton
 * objects, and screens needing arguments are data classes that carry them. Because the interface
 * is sealed, an exhaustive `when` over Screen must handle every case listed here.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.domain.custody.ScanMode

/** Rotas do app. */
sealed interface Screen {
    data object Home : Screen
    data object DeliverySettings : Screen
    data object DsConfig : Screen
    data object PlanRoute : Screen
    /**
     * A single Scan destination serves every ScanMode, and two Scan values with the same mode
     * compare equal.
     */
    data class Scan(val mode: ScanMode) : Screen
    data object CustodyReview : Screen
    data object Delivery : Screen
    data object HubAudit : Screen
    data object HubDelivery : Screen
    data object HubInventory : Screen
    data object HubMore : Screen
    data object HubProfile : Screen
    data object HubPnr : Screen
    data object HubPerformance : Screen
    data class HubDriverPerformance(val driverId: String) : Screen

    // Pagamentos
    data object Finance : Screen
    data object PayConfig : Screen
    data object PayRulesEdit : Screen
    /**
     * The period bounds and label are plain strings, so nothing here checks their format or their
     * order.
     */
    data class DriverPaymentDetail(
        val driverId: String,
        val periodLabel: String,
        val periodStart: String,
        val periodEnd: String,
    ) : Screen

    data object DriverReserves : Screen
    data object DriverProfile : Screen
    data object Drivers : Screen
    data object Auth : Screen
    data object AgencyPaused : Screen
    data object Subscription : Screen
    data object RequiredAccess : Screen
}
