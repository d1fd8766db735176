package br.com.obnomex.logistica.sync

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.waitUntil
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A package received offline is queued; each background part the app hands the queue to (WorkManager's
 * SyncWorker, PendingSyncService, the boot receiver, the connectivity callback) pushes it to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {
    @get:Rule
    val server = StubBackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private val cm get() = app.getSystemService(ConnectivityManager::class.java)!!

    /** Sets the network's capabilities; WorkManager's CONNECTED constraint also wants a validated network. */
    private fun network(vararg capabilities: Int) {
        val caps = ShadowNetworkCapabilities.newInstance()
        capabilities.forEach { shadowOf(caps).addCapability(it) }
        // With no arguments, the active network has no capabilities and counts as offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private var serviceStarts = 0

    /** PendingSyncService starts so far (reading consumes Robolectric's record of them). */
    private fun serviceStarts(): Int {
        // This drains every started-service record. Starts of other services are consumed but not
        // counted.
        generateSequence { shadowOf(app).nextStartedService }
            .forEach { if (it.component?.className == PendingSyncService::class.java.name) serviceStarts++ }
        return serviceStarts
    }

    /** Receives a package offline; the repository's request and the app's queue watcher both start PendingSyncService. */
    private fun queueOffline(code: String) {
        network()
        val before = serviceStarts()
        val r = runBlocking { app.packageRepository.receiveAtAgency(PackageCode(code), "op-$code", "MANUAL") }
        assertTrue(r is ScanApplyResult.Created)
        waitUntil("service started twice") { serviceStarts() == before + 2 }
    }

    private fun waitPushed(count: Int, agency: String) = waitUntil("$count pushed") {
        // Both sides must agree: the server holds the packages and nothing is left unsynced
        // locally.
        server.backend.packagesOf(agency).size == count && runBlocking { app.syncRepository.countUnsynced() } == 0
    }

    @Test
    fun queuedOperationIsPushedByEachBackgroundPart() {
        val s = server.signInManager()
        runBlocking {
            app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber)
            app.billingRepository.getStatus(s) // cached for the offline gate
        }
        val wm = WorkManager.getInstance(app)

        // WorkManager: the app enqueues the one-shot sync (its JobScheduler service is declared); a validated
        // network comes back and WorkManager runs SyncWorker, which pushes.
        queueOffline("4600000001")
        // The unique work name must match the one the app enqueues under. single() fails if there
        // is none or a duplicate.
        val work = wm.getWorkInfosForUniqueWork("logistica_sync_when_online").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val jobService = app.packageManager.getServiceInfo(ComponentName(app, SystemJobService::class.java), 0)
        // The system only binds a JobScheduler service guarded by BIND_JOB_SERVICE.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, jobService.permission)
        // INTERNET plus VALIDATED meets the CONNECTED constraint and releases the enqueued
        // SyncWorker.
        network(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Counts are cumulative: the agency holds 1, then 2, then 3 packages.
        waitPushed(1, s.agencyNumber)
        waitUntil("worker succeeded") { wm.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }

        // Below, an unvalidated network keeps WorkManager out of the way (the app only needs INTERNET).
        // PendingSyncService, started as the system would, shows its notification, drains the queue and stops.
        queueOffline("4600000002")
        network(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // No flags and start id 1, as the system would deliver them.
        val service = Robolectric.buildService(PendingSyncService::class.java).create().startCommand(0, 1).get()
        // The service must be in the foreground with this title while it drains.
        assertEquals("Sincronizando", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        waitPushed(2, s.agencyNumber)
        // The service stops itself once the queue is empty.
        waitUntil("service stopped") { shadowOf(service).isStoppedBySelf }

        // Boot: the manifest receiver starts the service while operations are pending.
        queueOffline("4600000003")
        // Taken after queueOffline, so only the boot receiver's start is counted.
        val before = serviceStarts()
        // setPackage targets the app's own manifest receiver.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        waitUntil("boot started the service") { serviceStarts() == before + 1 }

        // Connectivity: the app's network callback pushes the queue when the internet comes back.
        network(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The app's callback is found by class-name prefix. single() fails if it registered none
        // or several.
        val callback = shadowOf(cm).networkCallbacks.single { it.javaClass.name.startsWith(LogisticaApp::class.java.name) }
        // Invoked directly, so the third push can only come from this callback.
        callback.onAvailable(cm.activeNetwork!!)
        waitPushed(3, s.agencyNumber)
    }
}
