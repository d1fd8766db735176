package br.com.obnomex.logistica.data.remote

import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientFactoryTest {

    @Test
    fun baseUrlWithoutSlashReachesApiPathsAndParsesDto() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var path = ""
        server.createContext("/") { ex ->
            path = ex.requestURI.path
            val body = """{"needsBootstrap":true,"userCount":2,"unknown":1}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val dto = ApiClientFactory.create("http://127.0.0.1:${server.address.port}/base").authStatus()
            assertEquals(AuthStatusDto(needsBootstrap = true, userCount = 2), dto)
            assertEquals("/base/api/auth/status", path)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun receiveSessionKeepsConfirmedCodesNewestFirst() = runBlocking {
        val prefs = ReceiveSessionPrefs(RuntimeEnvironment.getApplication())
        val session = prefs.resumeOrStart("agency-1", "user-1")
        prefs.addConfirmed(session.sessionId, "AAA", "CAMERA")
        val after = prefs.addConfirmed(session.sessionId, "BBB", "MANUAL")!!
        assertEquals(listOf("BBB", "AAA"), after.items.map { it.code })
        assertEquals(session.sessionId, prefs.resumeOrStart("agency-1", "user-1").sessionId)
        prefs.removeConfirmed("AAA")
        assertEquals(listOf("BBB"), prefs.getOpenSession()!!.items.map { it.code })
        assertNull(prefs.addConfirmed("other-session", "CCC", "CAMERA"))
        prefs.markFinalized()
        assertNull(prefs.getOpenSession())
        assertNotEquals(session.sessionId, prefs.resumeOrStart("agency-1", "user-1").sessionId)
        assertTrue(prefs.getOpenSession()!!.items.isEmpty())
    }
}
