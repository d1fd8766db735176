/*
 * Builds a SyncRepository over in-memory Room DAOs and SessionPrefs, with its own StubBackend
 * whose URL is published in the logistica.apiBaseUrl property. The single test takes syncIfOnline
 * through three outcomes in order. First it is skipped while offline, then a forced run goes
 * through once online and signed in, and then an unforced call right after is throttled.
 */
package br.com.obnomex.logistica.data.repository

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BillingTrialSignupRequestDto
import br.com.obnomex.logistica.domain.auth.OperatingMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val backend = StubBackend()
    /**
     * Field initializers run top to bottom, so the property is set before repo is constructed;
     * tearDown clears it again.
     */
    private val url = backend.start().also { System.setProperty("logistica.apiBaseUrl", it) }
    private val db = Room.inMemoryDatabaseBuilder(context, LogisticaDatabase::class.java).build()
    private val prefs = SessionPrefs(context)
    private val repo = SyncRepository(
        context, db.syncOperationDao(), db.packageDao(), db.packageEventDao(), db.ledgerDao(),
        db.payConfigDao(), db.pnrCaseDao(), db.localUserDao(), prefs,
    )

    @After
    fun tearDown() {
        db.close()
        // Stopping the backend and clearing the property keeps this test's URL from carrying over
        // into later tests in the same JVM.
        backend.stop()
        System.clearProperty("logistica.apiBaseUrl")
    }

    private val cm = context.getSystemService(ConnectivityManager::class.java)!!

    // Robolectric's default network lacks NET_CAPABILITY_INTERNET, which NetworkUtils.isOnline reads.
    private fun goOnline() {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private suspend fun signIn() {
        // A trial signup on the stub yields a token and an identity; saveLogin stores them, with
        // the URL and SERVER mode, in the same prefs that repo was built with.
        val s = ApiClientFactory.create(url).billingSignupTrial(BillingTrialSignupRequestDto("gerente", "segredo123"))
        prefs.saveLogin(url, s.accessToken, s.userId, s.login, s.displayName, s.role, s.agencyId, s.agencyName,
            s.agencyNumber, s.deviceId, OperatingMode.SERVER)
    }

    @Test
    fun skippedRunsCarryTheReasonSyncWorkerReads() = runBlocking {
        // This call runs before goOnline, so the reason names the missing internet.
        assertTrue(repo.syncIfOnline(force = true).skippedReason!!.contains("internet", ignoreCase = true))
        goOnline()
        signIn()
        // A null reason means the forced run was not skipped.
        assertNull(repo.syncIfOnline(force = true).skippedReason)
        // Within 5 s of a run only a forced call goes through.
        assertEquals(SyncResult.skippedThrottled(), repo.syncIfOnline(force = false))
    }
}
