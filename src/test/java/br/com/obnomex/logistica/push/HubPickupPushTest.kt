/*
 * Checks the hub pickup push path end to end against the stub backend: a manager and a driver sign
 * in, the messaging service registers the driver's token, and the manager's API call opens an
 * alert. Each push builds the notification that the test then reads from the shadow
 * NotificationManager. The test sends the notification's delete and action intents and waits for
 * the server alert to clear. The order matters: acks hit the server, so every check after one
 * waits on `serverAlert()` rather than asserting at once.
 */
package br.com.obnomex.logistica.push

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.waitUntil
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.HubPickupAlertCreateRequestDto
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A driver's FCM token reaches the stand-in; the gerência's call shows the pickup notification, whose actions work. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class HubPickupPushTest {
    /**
     * The rule chain starts the server outside the compose rule, so the backend is up before any
     * activity launches and stays up until it ends.
     */
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Fetching nodes lets the activity's looper and Compose run while waiting. */
    private fun waitOnScreen(cond: () -> Boolean) = compose.waitUntil(10_000) {
        // Requiring a root node makes each poll fetch semantics, which drives the looper even
        // before the activity shows content.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() && cond()
    }

    /**
     * Null means no open alert; the acks below are checked by waiting for this to turn null.
     */
    private fun serverAlert() = runBlocking { app.syncRepository.fetchHubPickupAlert() }

    /**
     * `single()` throws on zero or on several notifications, so each call also asserts exactly one
     * is posted.
     */
    private fun notification(): Notification = notifications.single()

    @Test
    fun tokenRegistersAndPickupNotificationActionsWork() {
        val manager = server.signInManager()
        server.signInDriver(manager)
        // The `!!` fails fast if the base URL system property is unset.
        val api = ApiClientFactory.create(System.getProperty("logistica.apiBaseUrl")!!)
        fun callDrivers(count: Int) = runBlocking { api.createHubPickupAlert(manager.bearer, HubPickupAlertCreateRequestDto(count)) }
        // The service is built through Robolectric so `onNewToken` and `onMessageReceived` run
        // with a real service context.
        val service = Robolectric.buildService(HubPickupFirebaseMessagingService::class.java).create().get()
        // The data payload alone carries type, count and alert id; the service builds the text
        // from `packageCount`, so 3 becomes "3 pacote(s)".
        fun push(alertId: String, count: Int) = service.onMessageReceived(
            RemoteMessage.Builder("hub@fcm.googleapis.com")
                .setData(mapOf("type" to "hub_pickup", "packageCount" to "$count", "alertId" to alertId)).build(),
        )

        // No alert open yet: the server sends no body, which reads as null.
        assertNull(runBlocking { api.getHubPickupAlert(manager.bearer) }.body())
        val first = callDrivers(3)
        // The alert is opened before the token arrives; the wait below expects the open alert to
        // count this token as its one driver token.
        service.onNewToken("fcm-token-" + "x".repeat(30))
        waitUntil("token registered") { serverAlert()?.motoristaTokens == 1 }

        push(first.alertId, 3)
        assertEquals("3 pacote(s) aguardando você no hub.", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Depois", "Assumir"), notification().actions.map { it.title.toString() })
        // Swiped away while pending: reposted. "Depois" clears it and acks; a late swipe no longer reposts.
        val deleteIntent = notification().deleteIntent
        // Cancelling everything and then sending the delete intent mimics a user swipe.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        deleteIntent.send()
        waitUntil("reposted") { notifications.size == 1 }
        notification().actions[0].actionIntent.send()
        waitUntil("cleared and acked") { notifications.isEmpty() && serverAlert() == null }
        // The same delete intent sent after "Depois" must not repost; idling the main looper runs
        // any queued work before checking.
        deleteIntent.send()
        ShadowLooper.idleMainLooper()
        assertTrue(notifications.isEmpty())

        // "Assumir" opens MainActivity, which acks the alert and opens the custody scan.
        val second = callDrivers(5)
        push(second.alertId, 5)
        notification().actions[1].actionIntent.send()
        waitUntil("activity started") { shadowOf(app).peekNextStartedActivity() != null }
        // `nextStartedActivity` consumes the intent that `peekNextStartedActivity` only looked at.
        val intent = shadowOf(app).nextStartedActivity
        assertTrue(notifications.isEmpty())
        lateinit var activity: MainActivity
        // Launching with the captured intent hands its extras to MainActivity, which turns them
        // into the custody scan and the ack.
        ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        waitOnScreen { activity.screen.value == Screen.Scan(ScanMode.ASSUME_CUSTODY) }
        waitOnScreen { serverAlert() == null }
    }
}
