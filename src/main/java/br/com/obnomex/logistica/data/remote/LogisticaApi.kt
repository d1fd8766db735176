/*
 * Declares the app's HTTP contract as a Retrofit interface. Each suspend method maps to one server
 * endpoint, and Retrofit builds the implementation at runtime: it turns the annotated path,
 * headers and body into a request and decodes the reply into the named DTO. Paths have no leading
 * slash, so they resolve against the configured base URL. Authenticated calls take the
 * Authorization header value as a String argument on every call, so callers build and refresh it
 * themselves. Except for getHubPickupAlert, a non-2xx reply surfaces as an exception from the call
 * rather than as a returned value.
 */
package br.com.obnomex.logistica.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface LogisticaApi {
    // ── Auth ────────────────────────────────────────────────────────────────
    @GET("api/auth/status")
    suspend fun authStatus(): AuthStatusDto

    /**
     * Sent without an Authorization header and answered with the same LoginResponseDto as login
     * and the signup calls, so callers can handle all of them through one path.
     */
    @POST("api/auth/bootstrap")
    suspend fun bootstrap(@Body body: BootstrapRequestDto): LoginResponseDto

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequestDto): LoginResponseDto

    /**
     * Unlike the other auth calls, refresh carries the Authorization header, and the string passed
     * is sent verbatim. It returns its own RefreshTokenResponseDto instead of LoginResponseDto.
     */
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Header("Authorization") bearer: String): RefreshTokenResponseDto

    // ── Sync ────────────────────────────────────────────────────────────────
    @POST("api/sync/operations")
    suspend fun syncOperation(
        @Header("Authorization") bearer: String,
        @Body body: SyncOperationRequestDto,
    ): SyncOperationResponseDto

    // ── Packages ────────────────────────────────────────────────────────────
    @GET("api/packages")
    suspend fun packages(@Header("Authorization") bearer: String): List<PackageDto>

    @GET("api/packages/counts")
    suspend fun counts(@Header("Authorization") bearer: String): CountsDto

    /**
     * The code is placed into the path, and Retrofit URL-encodes it by default. A code containing
     * a slash or a space therefore stays inside one path segment.
     */
    @GET("api/packages/{code}/delivery-context")
    suspend fun deliveryContext(
        @Header("Authorization") bearer: String,
        @Path("code") code: String,
    ): PackageDeliveryContextDto

    @GET("api/package-events")
    suspend fun packageEvents(@Header("Authorization") bearer: String): List<PackageEventDto>

    // ── Hub pickup alerts ────────────────────────────────────────────────────
    @POST("api/hub/pickup-alert")
    suspend fun createHubPickupAlert(
        @Header("Authorization") bearer: String,
        @Body body: HubPickupAlertCreateRequestDto,
    ): HubPickupAlertDto

    /**
     * The server sends no body when no alert is open. Retrofit can't see a suspend function's
     * nullable return type, so the body comes wrapped in a Response, whose body() is then null.
     * Callers must handle null instead of expecting a default object.
     */
    @GET("api/hub/pickup-alert")
    suspend fun getHubPickupAlert(
        @Header("Authorization") bearer: String,
    ): Response<HubPickupAlertDto>

    /**
     * Unlike getHubPickupAlert, this returns the body type directly. An error status or a missing
     * body raises from the call instead of yielding null.
     */
    @GET("api/hub/pickup-count")
    suspend fun getHubPickupCount(
        @Header("Authorization") bearer: String,
    ): HubPickupCountDto

    /**
     * The acknowledgement travels in a POST body, not in the path.
     */
    @POST("api/hub/pickup-alert/ack")
    suspend fun ackHubPickupAlert(
        @Header("Authorization") bearer: String,
        @Body body: HubPickupAlertAckRequestDto,
    ): HubPickupAlertAckResponseDto

    // ── Hub performance ──────────────────────────────────────────────────────
    @GET("api/hub/performance")
    suspend fun hubPerformance(
        @Header("Authorization") bearer: String,
    ): HubPerformanceDto

    /**
     * driverId is encoded into a single path segment, the same way as the package code in
     * deliveryContext.
     */
    @GET("api/hub/performance/drivers/{driverId}")
    suspend fun hubDriverPerformance(
        @Header("Authorization") bearer: String,
        @Path("driverId") driverId: String,
    ): HubDriverPerformanceDetailDto

    // ── Hub home counts ──────────────────────────────────────────────────────
    @GET("api/hub/home-counts")
    suspend fun hubHomeCounts(
        @Header("Authorization") bearer: String,
    ): HubHomeCountsDto

    // ── Drivers ─────────────────────────────────────────────────────────────
    @POST("api/drivers")
    suspend fun createDriver(
        @Header("Authorization") bearer: String,
        @Body body: CreateDriverRequestDto,
    ): DriverDto

    @GET("api/drivers")
    suspend fun listDrivers(@Header("Authorization") bearer: String): List<DriverDto>

    @POST("api/drivers/{id}/activate")
    suspend fun activateDriver(
        @Header("Authorization") bearer: String,
        @Path("id") driverId: String,
    ): DriverDto

    /**
     * Deactivation is a DELETE on the bare driver path and returns the updated DriverDto, like
     * activateDriver does. purgeDriver below is a separate DELETE on the /purge sub-path with its
     * own response type.
     */
    @DELETE("api/drivers/{id}")
    suspend fun deactivateDriver(
        @Header("Authorization") bearer: String,
        @Path("id") driverId: String,
    ): DriverDto

    @DELETE("api/drivers/{id}/purge")
    suspend fun purgeDriver(
        @Header("Authorization") bearer: String,
        @Path("id") driverId: String,
    ): PurgeDriverResponseDto

    /**
     * Uses the singular api/driver prefix and takes no id. The server can identify the driver only
     * through the Authorization header.
     */
    @GET("api/driver/me/performance")
    suspend fun driverMyPerformance(
        @Header("Authorization") bearer: String,
    ): DriverPerformanceDto

    // ── Finance ─────────────────────────────────────────────────────────────
    @GET("api/finance/ledger")
    suspend fun ledger(@Header("Authorization") bearer: String): List<LedgerEntryDto>

    @GET("api/finance/driver-totals")
    suspend fun driverTotals(@Header("Authorization") bearer: String): List<DriverFinanceTotalDto>

    @POST("api/finance/payments")
    suspend fun createDriverPayment(
        @Header("Authorization") bearer: String,
        @Body body: CreateDriverPaymentRequestDto,
    ): LedgerEntryDto

    /**
     * Reversal is a POST with a body rather than a DELETE, so the details of which payment to
     * reverse go in ReverseDriverPaymentRequestDto.
     */
    @POST("api/finance/payments/reverse")
    suspend fun reverseDriverPayment(
        @Header("Authorization") bearer: String,
        @Body body: ReverseDriverPaymentRequestDto,
    ): ReverseDriverPaymentResponseDto

    /**
     * A POST with no body: only the Authorization header is sent.
     */
    @POST("api/finance/heal-ledger")
    suspend fun healFinanceLedger(@Header("Authorization") bearer: String): HealLedgerResponseDto

    @GET("api/finance/driver-reserves")
    suspend fun driverReserves(@Header("Authorization") bearer: String): DriverReservesDto

    @GET("api/finance/management-dashboard")
    suspend fun managementDashboard(@Header("Authorization") bearer: String): ManagementDashboardSnapshotDto

    // ── Agency ──────────────────────────────────────────────────────────────
    @POST("api/agency/clear-inventory")
    suspend fun clearAgencyInventory(@Header("Authorization") bearer: String): ClearInventoryResponseDto

    @GET("api/agency/pay-rules")
    suspend fun payRules(@Header("Authorization") bearer: String): PayRulesDto

    /**
     * payRules reads and this call writes the same PayRulesDto type, and the call returns a
     * PayRulesDto. Callers can replace their local copy with the returned value.
     */
    @PUT("api/agency/pay-rules")
    suspend fun updatePayRules(
        @Header("Authorization") bearer: String,
        @Body body: PayRulesDto,
    ): PayRulesDto

    @GET("api/agency/ds-config")
    suspend fun dsConfig(@Header("Authorization") bearer: String): DsConfigDto

    @PUT("api/agency/ds-config")
    suspend fun updateDsConfig(
        @Header("Authorization") bearer: String,
        @Body body: DsConfigDto,
    ): DsConfigDto

    /**
     * Takes the same DsConfigDto shape that updateDsConfig accepts, so an edited config can be
     * posted here as-is. It returns a DsPreviewDto rather than a config.
     */
    @POST("api/agency/ds-config/preview")
    suspend fun previewDsConfig(
        @Header("Authorization") bearer: String,
        @Body body: DsConfigDto,
    ): DsPreviewDto

    @GET("api/agency/delivery-settings")
    suspend fun deliverySettings(@Header("Authorization") bearer: String): DeliverySettingsDto

    /**
     * The PUT body and the response share DeliverySettingsDto, mirroring the pay-rules and
     * ds-config pairs above.
     */
    @PUT("api/agency/delivery-settings")
    suspend fun updateDeliverySettings(
        @Header("Authorization") bearer: String,
        @Body body: DeliverySettingsDto,
    ): DeliverySettingsDto

    // ── PNR ─────────────────────────────────────────────────────────────────
    @POST("api/pnr")
    suspend fun openPnr(
        @Header("Authorization") bearer: String,
        @Body body: OpenPnrRequestDto,
    ): PnrCaseDto

    @GET("api/pnr")
    suspend fun listPnrCases(@Header("Authorization") bearer: String): List<PnrCaseDto>

    /**
     * Combines a path id with a body. The case is chosen by the id, and the body carries only the
     * confirmation data.
     */
    @POST("api/pnr/{id}/confirm")
    suspend fun confirmPnr(
        @Header("Authorization") bearer: String,
        @Path("id") id: String,
        @Body body: ConfirmPnrRequestDto,
    ): PnrCaseDto

    // ── Me (email) ──────────────────────────────────────────────────────────
    @GET("api/me/email")
    suspend fun getMyEmail(
        @Header("Authorization") bearer: String,
    ): EmailProfileResponseDto

    @PUT("api/me/email")
    suspend fun updateMyEmail(
        @Header("Authorization") bearer: String,
        @Body body: UpdateEmailRequestDto,
    ): EmailProfileResponseDto

    // ── Chave PIX ───────────────────────────────────────────────────────
    @GET("api/me/pix-key")
    suspend fun getMyPixKey(@Header("Authorization") bearer: String): PixKeyResponseDto

    @PUT("api/me/pix-key")
    suspend fun updateMyPixKey(
        @Header("Authorization") bearer: String,
        @Body body: UpdatePixKeyRequestDto,
    ): PixKeyResponseDto

    // ── License (cobrança no app) ───────────────────────────────────────
    @GET("api/billing/status")
    suspend fun billingStatus(@Header("Authorization") bearer: String): BillingStatusResponseDto

    @POST("api/billing/portal-token")
    suspend fun billingPortalToken(@Header("Authorization") bearer: String): BillingPortalTokenDto

    /**
     * Kotlin callers may omit the body, in which case a default-constructed
     * BillingPixChargeRequestDto is sent. Callers that reach this method without Kotlin default
     * arguments must pass one explicitly.
     */
    @POST("api/billing/pix/charge")
    suspend fun billingPixCharge(
        @Header("Authorization") bearer: String,
        @Body body: BillingPixChargeRequestDto = BillingPixChargeRequestDto(),
    ): BillingPixChargeDto

    /**
     * Sends no body; the payment id travels only in the path. The reply has the same
     * BillingPixChargeDto type as the charge creation above.
     */
    @POST("api/billing/pix/charges/{id}/refresh")
    suspend fun billingPixRefresh(
        @Header("Authorization") bearer: String,
        @Path("id") paymentId: String,
    ): BillingPixChargeDto

    @POST("api/billing/verify")
    suspend fun billingVerify(
        @Header("Authorization") bearer: String,
        @Body body: BillingVerifyRequestDto,
    ): BillingVerifyResponseDto

    /** Troca de plano (self-serve). */
    @POST("api/license/plan/change")
    suspend fun licensePlanChange(
        @Header("Authorization") bearer: String,
        @Body body: PlanChangeRequestDto,
    ): PlanChangeResponseDto

    /**
     * Public: no Authorization header is sent. It answers with the same LoginResponseDto as login.
     */
    @POST("api/billing/signup")
    suspend fun billingSignup(@Body body: BillingSignupRequestDto): LoginResponseDto

    /** Cadastro com período de teste. Público (sem bearer). */
    @POST("api/billing/signup-trial")
    suspend fun billingSignupTrial(@Body body: BillingTrialSignupRequestDto): LoginResponseDto

    /**
     * The device token goes in the body, and the bearer ties it to the signed-in account on the
     * server side.
     */
    @POST("api/devices/fcm-token")
    suspend fun registerFcmToken(
        @Header("Authorization") bearer: String,
        @Body body: FcmTokenRegisterRequestDto,
    ): FcmTokenRegisterResponseDto

    // Públicos (sem bearer): recuperação de senha, versão, health.
    @POST("api/auth/forgot-password")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequestDto): AuthRecoveryResponseDto

    @POST("api/auth/recover-agency")
    suspend fun recoverAgency(@Body body: RecoverAgencyRequestDto): AuthRecoveryResponseDto

    @GET("api/app/version")
    suspend fun appVersion(): AppVersionDto

    /**
     * The only path without the api/ prefix. It still resolves relative to the base URL, so any
     * path part of the base URL comes before it.
     */
    @GET("health")
    suspend fun health(): HealthDto

    /**
     * Public like forgotPassword and recoverAgency, and it shares their AuthRecoveryResponseDto
     * reply type.
     */
    @POST("api/auth/reset-password")
    suspend fun resetPassword(@Body body: ResetPasswordRequestDto): AuthRecoveryResponseDto
}
