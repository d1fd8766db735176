/*
 * Holds the home screen's state as one immutable value, drawing on the session, package and
 * management-count types it imports.
 */
package br.com.obnomex.logistica.ui.home

import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts

/**
 * Every field has a default, so HomeUiState() is the starting snapshot: loading, not offline, no
 * session or error, zero pending counts and no packages. Being a data class, each change is made
 * with copy(), which keeps every field it does not name.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val isOffline: Boolean = false,
    val loadError: String? = null,
    val session: AppSessionEntity? = null,
    val agencyNumber: String = "",
    val driverPendingCount: Int = 0,
    val hubPendingCount: Int = 0,
    val driverPackages: List<PackageEntity> = emptyList(),
    val driverFirstName: String = "",
    val custodyTitle: String = "",
    val assumedAtLabel: String? = null,
    val hasCustody: Boolean = false,
    val adminMessage: String? = null,
    val isClearingInventory: Boolean = false,
    val isSendingHubAlert: Boolean = false,
    val isLoadingNotifyPreview: Boolean = false,
    val notifyPreviewCount: Int? = null,
    val hubPickupAlert: HubPickupAlertUi? = null,
    val gerenciaCounts: GerenciaOperationCounts? = null,
    val paymentBanner: PaymentBannerUi? = null
)
