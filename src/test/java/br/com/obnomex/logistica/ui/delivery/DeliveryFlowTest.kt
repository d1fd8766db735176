package br.com.obnomex.logistica.ui.delivery

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.ui.scan.idleUntil
import br.com.obnomex.logistica.ui.scan.signUpGerencia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeliveryFlowTest {
    @get:Rule
    val stub = StubBackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    @Test
    fun driverAssumesAnOffRoutePackageAndDeliversItWithRecipientAndLocation() {
        val code = "47000000001"
        val hub = app.signUpGerencia()
        stub.backend.setBillingStatus(hub.agencyNumber, "ACTIVE")
        runBlocking {
            app.packageRepository.receiveAtAgency(PackageCode(code), "op-1", "MANUAL")
            app.authRepository.createDriver(hub, "bia", "segredo1", "Bia Lima")
            val s = app.authRepository.login(hub.agencyNumber, "bia", "segredo1")
            app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -23.55; longitude = -46.63; accuracy = 8f; time = System.currentTimeMillis()
        })

        val vm = DeliveryViewModel.Factory(app.packageRepository, app.deliverySettingsRepository, app, DeliveryMode.MOTORISTA)
            .create(DeliveryViewModel::class.java)
        vm.onRawScan(code, "MANUAL")
        idleUntil { vm.uiState.value.assumeCustodyPrompt != null }
        vm.confirmAssumeCustody()
        idleUntil { vm.uiState.value.checkedCodes == listOf(code) }
        vm.doneScanning()
        vm.onRecipientNameChange("Maria Souza")
        vm.onRecipientCpfChange("529.982.247-25")
        var finished = false
        vm.deliver { finished = true }
        idleUntil { finished }
        assertEquals("ENTREGUE", runBlocking { app.packageRepository.findPackageByCode(code) }?.state)
    }
}
