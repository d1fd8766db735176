package stubs.backend

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class StubBackendTest {
    private val backend = StubBackend()
    private lateinit var base: String

    @Before fun setUp() { base = backend.start() }

    @After fun tearDown() = backend.stop()

    private fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val conn = URL("$base/$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        return code to text
    }

    private fun field(json: String, key: String) = Json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    private fun signup(): Pair<String, String> {
        val (_, body) = call("POST", "api/billing/signup-trial", """{"login":"gerente","password":"segredo1"}""")
        return field(body, "agencyNumber") to field(body, "accessToken")
    }

    @Test
    fun loginChecksThePassword() {
        val (agency, _) = signup()
        val login = """{"agencyNumber":"$agency","login":"gerente","password":"%s"}"""
        assertEquals(401, call("POST", "api/auth/login", login.format("errada")).first)
        assertEquals(200, call("POST", "api/auth/login", login.format("segredo1")).first)
    }

    @Test
    fun operationPostedTwiceIsAppliedOnce() {
        val (_, token) = signup()
        val op = """{"operationId":"op-1","type":"RECEIVE_AT_AGENCY",""" +
            """"payloadJson":"{\"packageCode\":\"BR123\",\"eventType\":\"RECEBIDO_NA_AGENCIA\"}"}"""
        val first = call("POST", "api/sync/operations", op, token).second
        val second = call("POST", "api/sync/operations", op, token).second
        assertEquals("SYNCED" to "false", field(first, "status") to field(first, "alreadyApplied"))
        assertEquals("SYNCED" to "true", field(second, "status") to field(second, "alreadyApplied"))
        val packages = Json.parseToJsonElement(call("GET", "api/packages", token = token).second).jsonArray
        assertEquals(1, packages.size)
        assertEquals("BR123", packages[0].jsonObject["code"]!!.jsonPrimitive.content)
        assertEquals("1", packages[0].jsonObject["rowVersion"]!!.jsonPrimitive.content)
        assertEquals(1, Json.parseToJsonElement(call("GET", "api/package-events", token = token).second).jsonArray.size)
    }
}
