package br.com.obnomex.logistica

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.CreateDriverRequestDto
import br.com.obnomex.logistica.data.remote.LogisticaApi
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend
import java.io.File

/**
 * Starts the stand-in backend, points the app at it (system property logistica.apiBaseUrl) and
 * gives Robolectric's network the internet capability the app checks for.
 */
class StubBackendRule : ExternalResource() {
    val backend = StubBackend()

    override fun before() {
        // backend.start() returns the base URL, published here so the app builds its client
        // against it.
        System.setProperty("logistica.apiBaseUrl", backend.start())
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Only the currently active network gets the capability.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    override fun after() {
        clearSessionPrefs()
        backend.stop()
        System.clearProperty("logistica.apiBaseUrl")
    }
}

/**
 * Empties the app's session DataStore (a process-wide singleton), so later tests start logged out without profiles.
 * The edit runs off the main thread while the main looper runs: a write the app began on the main thread runs its
 * transform there while holding the store's lock, so blocking that thread here would leave every later write waiting.
 */
fun clearSessionPrefs() {
    // SessionPrefsKt holds the top-level declarations of SessionPrefs.kt; getDataStore(Context) is
    // the getter of the store declared there, reached with access checks off.
    @Suppress("UNCHECKED_CAST")
    val store = Class.forName("br.com.obnomex.logistica.data.prefs.SessionPrefsKt")
        .getDeclaredMethod("getDataStore", Context::class.java).apply { isAccessible = true }
        .invoke(null, ApplicationProvider.getApplicationContext<Context>()) as DataStore<Preferences>
    val cleared = CoroutineScope(Dispatchers.IO).launch { store.edit { it.clear() } }
    waitUntil("session prefs cleared") { cleared.isCompleted }
}

/** Grants what RequiredAppAccess checks (fine location with location on, notifications). */
fun grantRequiredAccess() {
    val app = ApplicationProvider.getApplicationContext<LogisticaApp>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
}

/**
 * Signs a gerência in through the app's AuthRepository on a new agency of the stand-in (billing set ACTIVE
 * unless [billing] is null) and grants the required access, so MainActivity opens on its home.
 */
fun StubBackendRule.signInManager(login: String = "gerente", billing: String? = "ACTIVE"): StoredSession = runBlocking {
    val app = ApplicationProvider.getApplicationContext<LogisticaApp>()
    grantRequiredAccess()
    // The agency number comes from the session bootstrap returns, so billing can only be set after
    // the agency exists.
    app.authRepository.bootstrap(login, "senha123", "Gerente", "Agência Centro").also { s ->
        billing?.let { backend.setBillingStatus(s.agencyNumber, it) }
    }
}

/** The manager creates a driver; the driver then signs in on this device (the session the app keeps). */
fun StubBackendRule.signInDriver(manager: StoredSession, login: String = "joao", name: String = "João Lima"): StoredSession = runBlocking {
    val app = ApplicationProvider.getApplicationContext<LogisticaApp>()
    app.authRepository.createDriver(manager, login, "senha123", name)
    grantRequiredAccess()
    // Returns the driver's session from login.
    app.authRepository.login(manager.agencyNumber, login, "senha123")
}

/**
 * The gerência creates driver "moto" (Pix moto@pix.com) and, for each of [lastSteps], receives a package
 * (BR1, BR2, …) and assigns it to them before that step (a delivery conference by default); returns the driver id.
 */
fun seedDelivery(api: LogisticaApi, bearer: String, vararg lastSteps: String = arrayOf("DELIVERY_CONFERENCE")): String = runBlocking {
    val id = api.createDriver(bearer, CreateDriverRequestDto("moto", "senha123", "Moto", pixKey = "moto@pix.com")).id
    // Shared JSON head naming the new driver as both target and driver; the trailing comma lets
    // packageCode follow.
    val target = "\"targetDriverId\":\"$id\",\"driverId\":\"$id\","
    // Ids stay distinct because the step index is one digit. Package 0 gets op00, op01 and op02
    // for BR1; package 1 gets op10, op11 and op12 for BR2.
    lastSteps.forEachIndexed { n, last ->
        listOf("RECEIVE_AT_AGENCY", "ASSIGN_TO_DRIVER", last).forEachIndexed { i, type ->
            api.syncOperation(bearer, SyncOperationRequestDto("op$n$i", type, "{$target\"packageCode\":\"BR${n + 1}\"}"))
        }
    }
    id
}

/** Runs the main looper until [cond] holds (tests without a Compose rule), failing after 10 s with [what]. */
fun waitUntil(what: String, cond: () -> Boolean) {
    // The deadline is checked only after cond fails, so cond runs at least once and a first true
    // check returns at once.
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        // Idling runs the queued main-thread work; the sleep gives background threads time between
        // rounds.
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Draws every window (activity and dialogs) in z-order, as the screen would show them. */
fun captureAllWindows(): Bitmap {
    val wmgClass = Class.forName("android.view.WindowManagerGlobal")
    val wmg = wmgClass.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = (wmgClass.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg) as List<View>).toList()
    @Suppress("UNCHECKED_CAST")
    val params = (wmgClass.getDeclaredField("mParams").apply { isAccessible = true }.get(wmg) as List<WindowManager.LayoutParams>).toList()
    // The bitmap is sized to the display; first() throws when no window is attached.
    val dm = views.first().resources.displayMetrics
    val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    canvas.drawColor(Color.WHITE)
    views.forEachIndexed { i, v ->
        val lp = params[i]
        // The dim is painted over every window drawn before this one, never before the first. A
        // dimAmount of 0.6 gives alpha 153.
        if (i > 0 && (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
        }
        // Robolectric lays every window out at (0,0); smaller windows (dialogs) go by their gravity.
        val out = Rect()
        // Gravity 0 is treated as centred; a window as large as the screen gets offset 0.
        Gravity.apply(if (lp.gravity == 0) Gravity.CENTER else lp.gravity, v.width, v.height, Rect(0, 0, bmp.width, bmp.height), out)
        canvas.save()
        canvas.translate(out.left.toFloat(), out.top.toFloat())
        v.draw(canvas)
        canvas.restore()
    }
    return bmp
}

/**
 * The start command (README): `mvn -B -o test -Dtest=StartApp` runs MainActivity under Robolectric
 * against the stand-in backend and writes target/start-screenshot.png (the test run skips this class:
 * its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubBackendRule()).around(compose)

    @Test
    fun start() {
        // Waits for the first-run server check to answer ("Primeiro acesso no servidor…" on an empty backend).
        runCatching {
            // runCatching lets a timeout pass, so a screenshot of whatever shows is still written.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("servidor", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.waitForIdle()
        // Views are drawn on the UI thread.
        compose.runOnUiThread {
            // Relative path, resolved against the working directory Maven runs in.
            File("target/start-screenshot.png").outputStream().use { captureAllWindows().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
