/*
 * Tests the client that ApiClientFactory builds against a JDK HttpServer on a free loopback port
 * (port 0). The server records the request path and answers every path with the same JSON. The
 * base URL ends in /base with no trailing slash, and the test expects the call to keep that prefix
 * and to ignore the unknown field while parsing.
 */
package br.com.obnomex.logistica.data.remote

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
            // Kept in finally so that a failed assertion still frees the port.
            server.stop(0)
        }
    }
}
