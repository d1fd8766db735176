/*
 * Persists the logged-in session, an offline copy of the last login, a list of saved login
 * profiles, per-agency delivery settings and a billing-status cache in one Preferences DataStore.
 * Access tokens are kept out of those plain preferences: the session and offline tokens go to one
 * SecureTokenStore and each saved profile's token to a second one. saveLogin is the main write
 * path, filling the session keys, the offline keys and the profile list in turn.
 * restoreOfflineSessionForProfile rebuilds a session from a profile without the server, and
 * clearSessionKeepDevice undoes the session part of a login while keeping the device id, offline
 * keys and profiles.
 */
package br.com.obnomex.logistica.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import br.com.obnomex.logistica.domain.auth.OperatingMode
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Top-level delegate, so every SessionPrefs instance reads and writes the same "session_prefs"
 * store.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session_prefs")

@OptIn(ExperimentalSerializationApi::class)
class SessionPrefs(private val context: Context) {

    // ignoreUnknownKeys lets stored JSON that has extra fields still decode. encodeDefaults writes
    // default-valued fields too, so each stored DeliverySettings carries both flags.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    // Holds the "access_token" and "offline_token" entries; clearSessionKeepDevice wipes all of
    // it.
    private val secureTokens = SecureTokenStore(context)
    /** The saved profiles' tokens: kept apart from [secureTokens], which logout clears, for the biometric login. */
    private val profileTokens = SecureTokenStore(context, "secure_profile_tokens")

    private object Keys {
        val apiBase = stringPreferencesKey("api_base_url")
        // The token and offlineToken keys are only removed here or passed as fallback values to
        // the secure store; the live tokens are written to secureTokens.
        val token = stringPreferencesKey("access_token")
        val userId = stringPreferencesKey("user_id")
        val login = stringPreferencesKey("login")
        val displayName = stringPreferencesKey("display_name")
        val role = stringPreferencesKey("role")
        val agencyId = stringPreferencesKey("agency_id")
        val agencyName = stringPreferencesKey("agency_name")
        val agencyNumber = stringPreferencesKey("agency_number")
        val deviceId = stringPreferencesKey("device_id")
        val mode = stringPreferencesKey("operating_mode")
        val syncAuthRejected = booleanPreferencesKey("sync_auth_rejected")
        val offlineLogin = stringPreferencesKey("offline_login")
        val offlineToken = stringPreferencesKey("offline_token")
        val offlineUserId = stringPreferencesKey("offline_user_id")
        val offlineDisplayName = stringPreferencesKey("offline_display_name")
        val offlineRole = stringPreferencesKey("offline_role")
        val offlineAgencyId = stringPreferencesKey("offline_agency_id")
        val offlineAgencyName = stringPreferencesKey("offline_agency_name")
        val offlineAgencyNumber = stringPreferencesKey("offline_agency_number")
        val offlineApiBase = stringPreferencesKey("offline_api_base")
        val offlineDeviceId = stringPreferencesKey("offline_device_id")
        val lastAgencyNumber = stringPreferencesKey("last_agency_number")
        val savedProfiles = stringPreferencesKey("saved_login_profiles_json")
        val billingCache = stringPreferencesKey("billing_status_cache_json")
        val dismissedPaymentBanners = stringPreferencesKey("dismissed_payment_banners_json")
        val tokenRefreshedAt = stringPreferencesKey("token_refreshed_at")
        val deliverySettings = stringPreferencesKey("delivery_settings_by_agency_json")
    }

    // Decoding an entry that lacks a field gives that field true.
    @Serializable
    data class DeliverySettings(
        val requireRecipientCpf: Boolean = true,
        val allowPackageSelection: Boolean = true,
    )

    // An absent key reads as false, which is why setSyncAuthRejected removes the key instead of
    // storing false.
    val syncAuthRejectedFlow: Flow<Boolean> = context.dataStore.data.map { it[Keys.syncAuthRejected] == true }
    val sessionFlow: Flow<StoredSession?> = context.dataStore.data.map { prefs ->
        // Without a stored user (never logged in, or logged out) there is no session.
        if (prefs[Keys.userId].isNullOrBlank()) return@map null
        // The base URL comes from PRODUCTION_API, not from the stored apiBase key. If no mode is
        // stored the session reports "SERVER", while getOperatingMode falls back to LOCAL.
        StoredSession(
            apiBaseUrl = PRODUCTION_API,
            accessToken = secureTokens.get("access_token", prefs[Keys.token].orEmpty(), migrateLegacy = true),
            userId = prefs[Keys.userId].orEmpty(),
            login = prefs[Keys.login].orEmpty(),
            displayName = prefs[Keys.displayName].orEmpty(),
            role = prefs[Keys.role].orEmpty(),
            agencyId = prefs[Keys.agencyId].orEmpty(),
            agencyName = prefs[Keys.agencyName].orEmpty(),
            agencyNumber = prefs[Keys.agencyNumber].orEmpty(),
            deviceId = prefs[Keys.deviceId].orEmpty(),
            operatingMode = prefs[Keys.mode] ?: "SERVER",
        )
    }
    // Missing, blank or undecodable JSON all give an empty set, so a corrupt value only makes
    // dismissed banners show again.
    val dismissedPaymentBannersFlow: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        prefs[Keys.dismissedPaymentBanners]
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> runCatching { json.decodeFromString<List<String>>(raw).toSet() }.getOrNull() }
            ?: emptySet()
    }

    // Emits null when the agency has no entry or the whole map fails to decode.
    fun deliverySettingsFlow(agencyId: String): Flow<DeliverySettings?> =
        context.dataStore.data.map { prefs ->
            decodeDeliverySettings(prefs[Keys.deliverySettings])[agencyId]
        }

    // A blank agency id is ignored so it never becomes a map key.
    suspend fun saveDeliverySettings(agencyId: String, settings: DeliverySettings) {
        if (agencyId.isBlank()) return
        // The decode, update and encode all happen inside one edit, so other agencies' entries are
        // kept.
        context.dataStore.edit { prefs ->
            val current = decodeDeliverySettings(prefs[Keys.deliverySettings]).toMutableMap()
            current[agencyId] = settings
            prefs[Keys.deliverySettings] = json.encodeToString(
                MapSerializer(String.serializer(), DeliverySettings.serializer()),
                current,
            )
        }
    }

    private fun decodeDeliverySettings(raw: String?): Map<String, DeliverySettings> {
        if (raw.isNullOrBlank()) return emptyMap()
        return runCatching {
            json.decodeFromString(
                MapSerializer(String.serializer(), DeliverySettings.serializer()),
                raw,
            )
        }.getOrDefault(emptyMap())
    }

    suspend fun isSyncAuthRejected(): Boolean =
        context.dataStore.data.first()[Keys.syncAuthRejected] == true

    suspend fun setSyncAuthRejected(rejected: Boolean) {
        context.dataStore.edit { prefs ->
            if (rejected) prefs[Keys.syncAuthRejected] = true else prefs.remove(Keys.syncAuthRejected)
        }
    }

    // Blank tokens are ignored so a bad refresh response cannot wipe a stored token. The token
    // replaces the session slot and/or the offline slot, each only when that slot belongs to
    // userId.
    suspend fun updateAccessToken(userId: String, agencyNumber: String, accessToken: String) {
        if (accessToken.isBlank()) return
        val prefs = context.dataStore.data.first()
        if (prefs[Keys.userId] == userId) {
            secureTokens.put("access_token", accessToken)
        }
        if (prefs[Keys.offlineUserId] == userId) {
            secureTokens.put("offline_token", accessToken)
        }
        // Saved profiles hold digits-only agency numbers, so the argument is normalised the same
        // way before comparing.
        val agency = agencyNumber.filter { it.isDigit() }
        val profiles = listSavedProfiles()
        // Only profiles that still have a cached token are updated, so profiles blanked by
        // clearCachedTokensFromProfiles stay blank. The list is written back only when one
        // matches.
        if (profiles.any { it.userId == userId && it.agencyNumber == agency && it.cachedAccessToken.isNotBlank() }) {
            context.dataStore.edit {
                it[Keys.savedProfiles] = json.encodeToString(
                    ListSerializer(SavedLoginProfile.serializer()),
                    profiles.map { p ->
                        if (p.userId == userId && p.agencyNumber == agency && p.cachedAccessToken.isNotBlank()) {
                            p.copy(cachedAccessToken = accessToken)
                        } else {
                            p
                        }
                    }.map(::withTokenStoredApart),
                )
            }
        }
        // Stamped on every non-blank call, even when no slot or profile matched.
        context.dataStore.edit { it[Keys.tokenRefreshedAt] = System.currentTimeMillis().toString() }
    }

    // A missing key or a name that is not an OperatingMode constant both give LOCAL.
    suspend fun getOperatingMode(): OperatingMode {
        val raw = context.dataStore.data.first()[Keys.mode] ?: OperatingMode.LOCAL.name
        return runCatching { OperatingMode.valueOf(raw) }.getOrDefault(OperatingMode.LOCAL)
    }

    suspend fun setOperatingMode(mode: OperatingMode) {
        context.dataStore.edit { it[Keys.mode] = mode.name }
    }

    fun fixedApiBaseUrl(): String = DEFAULT_API.trim().trimEnd('/')

    suspend fun getApiBaseUrl(): String = fixedApiBaseUrl()

    // Writes the fixed URL over any stored value.
    suspend fun ensureDefaultApiUrl() {
        context.dataStore.edit { it[Keys.apiBase] = fixedApiBaseUrl() }
    }

    suspend fun setApiBaseUrl(@Suppress("UNUSED_PARAMETER") url: String) {
        context.dataStore.edit { it[Keys.apiBase] = fixedApiBaseUrl() }
    }

    suspend fun getLastAgencyNumber(): String =
        context.dataStore.data.first()[Keys.lastAgencyNumber].orEmpty()

    suspend fun setLastAgencyNumber(number: String) {
        context.dataStore.edit { it[Keys.lastAgencyNumber] = number.filter { c -> c.isDigit() } }
    }

    // Undecodable JSON gives an empty list. Each profile's blank JSON token is replaced by the
    // entry under its "userId:agencyNumber" key in profileTokens, with the JSON value passed as
    // fallback. The result is newest login first.
    suspend fun listSavedProfiles(): List<SavedLoginProfile> {
        val raw = context.dataStore.data.first()[Keys.savedProfiles] ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(SavedLoginProfile.serializer()), raw)
        }.getOrDefault(emptyList())
            .map { it.copy(cachedAccessToken = profileTokens.get(profileTokenKey(it), it.cachedAccessToken, migrateLegacy = true)) }
            .sortedByDescending { it.lastLoginAtEpochMs }
    }

    private fun profileTokenKey(profile: SavedLoginProfile) = "${profile.userId}:${profile.agencyNumber}"

    /** Puts the profile's token in [profileTokens]; the profiles JSON, in plain preferences, holds it blank. */
    private fun withTokenStoredApart(profile: SavedLoginProfile): SavedLoginProfile {
        // Runs as a side effect while the list is being encoded, and also for blank tokens, which
        // clearCachedTokensFromProfiles relies on.
        profileTokens.put(profileTokenKey(profile), profile.cachedAccessToken)
        return profile.copy(cachedAccessToken = "")
    }

    // The argument is reduced to digits first, so "00-42" finds profiles stored with "0042".
    suspend fun profilesForAgency(agencyNumber: String): List<SavedLoginProfile> {
        val number = agencyNumber.filter { it.isDigit() }
        return listSavedProfiles().filter { it.agencyNumber == number }
    }

    // At most one profile per userId and agency pair. The new one goes first, and because
    // listSavedProfiles is newest-first, take(20) drops the least recent; with 20 stored and a new
    // pair added, the oldest is lost.
    private suspend fun upsertSavedProfile(profile: SavedLoginProfile) {
        val current = listSavedProfiles().toMutableList()
        current.removeAll { it.userId == profile.userId && it.agencyNumber == profile.agencyNumber }
        current.add(0, profile)
        val trimmed = current.take(20)
        context.dataStore.edit {
            it[Keys.savedProfiles] =
                json.encodeToString(ListSerializer(SavedLoginProfile.serializer()), trimmed.map(::withTokenStoredApart))
        }
    }

    // agencyNumber is compared as given, without the digit filtering the other lookups apply.
    suspend fun markBiometricEnabled(userId: String, agencyNumber: String, enabled: Boolean) {
        val profiles = listSavedProfiles().map { p ->
            if (p.userId == userId && p.agencyNumber == agencyNumber) {
                p.copy(biometricEnabled = enabled)
            } else {
                p
            }
        }
        context.dataStore.edit {
            it[Keys.savedProfiles] =
                json.encodeToString(ListSerializer(SavedLoginProfile.serializer()), profiles.map(::withTokenStoredApart))
        }
    }

    // The id is 32 hex characters, a random UUID with its dashes removed, and later calls return
    // the stored value.
    suspend fun getOrCreateDeviceId(): String {
        val prefs = context.dataStore.data.first()
        val existing = prefs[Keys.deviceId]
        if (!existing.isNullOrBlank()) return existing
        val newId = UUID.randomUUID().toString().replace("-", "")
        context.dataStore.edit { it[Keys.deviceId] = newId }
        return newId
    }

    suspend fun saveLogin(
        apiBaseUrl: String,
        accessToken: String,
        userId: String,
        login: String,
        displayName: String,
        role: String,
        agencyId: String,
        agencyName: String,
        agencyNumber: String,
        deviceId: String,
        mode: OperatingMode,
        enableBiometricHint: Boolean = true,
    ) {
        // This digits-only number is used for the session, the last-agency key, the offline copy
        // and the profile, keeping all matches consistent.
        val number = agencyNumber.filter { it.isDigit() }
        context.dataStore.edit { prefs ->
            prefs[Keys.apiBase] = fixedApiBaseUrl()
            // Drops any plain-preferences copy of the token; the token is written to secureTokens
            // just after.
            prefs.remove(Keys.token)
            prefs[Keys.userId] = userId
            prefs[Keys.login] = login
            prefs[Keys.displayName] = displayName
            prefs[Keys.role] = role
            prefs[Keys.agencyId] = agencyId
            prefs[Keys.agencyName] = agencyName
            prefs[Keys.agencyNumber] = number
            prefs[Keys.deviceId] = deviceId
            prefs[Keys.mode] = mode.name
            prefs[Keys.lastAgencyNumber] = number
            // A fresh login clears any earlier sync-auth rejection.
            prefs.remove(Keys.syncAuthRejected)
        }
        secureTokens.put("access_token", accessToken)
        saveOfflineProfile(
            accessToken = accessToken,
            userId = userId,
            login = login,
            displayName = displayName,
            role = role,
            agencyId = agencyId,
            agencyName = agencyName,
            agencyNumber = number,
            deviceId = deviceId,
        )
        // Read before the upsert so the profile's earlier biometric choice and device id survive:
        // an existing profile with biometricEnabled false stays false even when
        // enableBiometricHint is true.
        val existingProfile = listSavedProfiles().find {
            it.userId == userId && it.agencyNumber == number
        }
        upsertSavedProfile(
            SavedLoginProfile(
                userId = userId,
                login = login,
                displayName = displayName,
                role = role,
                agencyId = agencyId,
                agencyName = agencyName,
                agencyNumber = number,
                biometricEnabled = existingProfile?.biometricEnabled ?: enableBiometricHint,
                lastLoginAtEpochMs = System.currentTimeMillis(),
                cachedAccessToken = accessToken,
                cachedDeviceId = deviceId.ifBlank { existingProfile?.cachedDeviceId.orEmpty() },
            ),
        )
    }

    private suspend fun saveOfflineProfile(
        accessToken: String,
        userId: String,
        login: String,
        displayName: String,
        role: String,
        agencyId: String,
        agencyName: String,
        agencyNumber: String,
        deviceId: String,
    ) {
        context.dataStore.edit { prefs ->
            prefs[Keys.offlineApiBase] = fixedApiBaseUrl()
            // As in saveLogin, the plain token key is removed and the token goes to the secure
            // "offline_token" entry.
            prefs.remove(Keys.offlineToken)
            prefs[Keys.offlineUserId] = userId
            prefs[Keys.offlineLogin] = login
            prefs[Keys.offlineDisplayName] = displayName
            prefs[Keys.offlineRole] = role
            prefs[Keys.offlineAgencyId] = agencyId
            prefs[Keys.offlineAgencyName] = agencyName
            prefs[Keys.offlineAgencyNumber] = agencyNumber
            prefs[Keys.offlineDeviceId] = deviceId
        }
        secureTokens.put("offline_token", accessToken)
    }

    suspend fun restoreOfflineSessionForProfile(profile: SavedLoginProfile): StoredSession? {
        // The profile's own token wins. Otherwise the offline slot is used only when it belongs to
        // the same user and agency and its token is non-blank; any other case returns null.
        val token = when {
            profile.cachedAccessToken.isNotBlank() -> profile.cachedAccessToken
            else -> {
                val prefs = context.dataStore.data.first()
                if (prefs[Keys.offlineUserId] != profile.userId) return null
                if (prefs[Keys.offlineAgencyNumber].orEmpty() != profile.agencyNumber) return null
                secureTokens.get("offline_token", prefs[Keys.offlineToken].orEmpty(), migrateLegacy = true)
                    .takeIf { it.isNotBlank() } ?: return null
            }
        }
        // Device id falls back from the profile to the offline device id, then the session device
        // id, then an empty string.
        val device = profile.cachedDeviceId.ifBlank {
            context.dataStore.data.first().let {
                it[Keys.offlineDeviceId] ?: it[Keys.deviceId]
            }.orEmpty()
        }
        return StoredSession(
            apiBaseUrl = fixedApiBaseUrl(),
            accessToken = token,
            userId = profile.userId,
            login = profile.login,
            displayName = profile.displayName,
            role = profile.role,
            agencyId = profile.agencyId,
            agencyName = profile.agencyName,
            agencyNumber = profile.agencyNumber,
            deviceId = device,
            operatingMode = "SERVER",
        )
    }

    // Removes the user keys so sessionFlow emits null. The device id, operating mode, offline
    // keys, saved profiles and profileTokens are kept, but the offline token is lost with
    // secureTokens.
    suspend fun clearSessionKeepDevice() {
        secureTokens.clearAll()
        context.dataStore.edit { prefs ->
            prefs.remove(Keys.token)
            prefs.remove(Keys.userId)
            prefs.remove(Keys.login)
            prefs.remove(Keys.displayName)
            prefs.remove(Keys.role)
            prefs.remove(Keys.agencyId)
            prefs.remove(Keys.agencyName)
            prefs.remove(Keys.agencyNumber)
        }
    }

    /** Limpa token e device id em cache de todos os perfis salvos. */
    suspend fun clearCachedTokensFromProfiles() {
        // Each profile's entry in profileTokens is overwritten with a blank token through
        // withTokenStoredApart. Afterwards restoreOfflineSessionForProfile can only use the
        // offline slot.
        val profiles = listSavedProfiles().map { it.copy(cachedAccessToken = "", cachedDeviceId = "") }
        context.dataStore.edit {
            it[Keys.savedProfiles] =
                json.encodeToString(ListSerializer(SavedLoginProfile.serializer()), profiles.map(::withTokenStoredApart))
        }
    }

    // One entry is kept per agencyId; checkedAtEpochMs records when it was fetched.
    @Serializable
    data class BillingStatusCache(
        val agencyId: String,
        val required: Boolean,
        val active: Boolean,
        val status: String,
        val productId: String = "",
        val expiresAtUtc: String? = null,
        val message: String = "",
        val checkedAtEpochMs: Long,
    )

    // A later save for the same agency replaces the earlier entry.
    suspend fun saveBillingStatusCache(cache: BillingStatusCache) {
        val map = loadBillingCacheMap().toMutableMap()
        map[cache.agencyId] = cache
        context.dataStore.edit {
            it[Keys.billingCache] =
                json.encodeToString(MapSerializer(String.serializer(), BillingStatusCache.serializer()), map)
        }
    }

    suspend fun dismissPaymentBanner(bannerKey: String) {
        if (bannerKey.isBlank()) return
        // Reading and writing in one edit keeps concurrent dismissals from overwriting each other.
        // distinct keeps first-seen order, so repeated keys are stored once.
        context.dataStore.edit { prefs ->
            val keys = prefs[Keys.dismissedPaymentBanners]
                ?.takeIf { it.isNotBlank() }
                ?.let { raw -> runCatching { json.decodeFromString<List<String>>(raw) }.getOrDefault(emptyList()) }
                .orEmpty()
            val next = (keys + bannerKey).distinct()
            prefs[Keys.dismissedPaymentBanners] = json.encodeToString(
                ListSerializer(String.serializer()),
                next,
            )
        }
    }

    // A blank id returns null without reading the store. An undecodable cache reads as empty, so
    // every agency gets null.
    suspend fun getBillingStatusCache(agencyId: String): BillingStatusCache? {
        if (agencyId.isBlank()) return null
        return loadBillingCacheMap()[agencyId]
    }

    private suspend fun loadBillingCacheMap(): Map<String, BillingStatusCache> {
        val raw = context.dataStore.data.first()[Keys.billingCache].orEmpty()
        if (raw.isBlank()) return emptyMap()
        return runCatching {
            json.decodeFromString(MapSerializer(String.serializer(), BillingStatusCache.serializer()), raw)
        }.getOrDefault(emptyMap())
    }

    companion object {
        const val LOCAL_API = "local://device"
        const val LOCAL_TOKEN = "LOCAL"

        /** Cache de cobrança expira após 14 dias. */
        const val BILLING_CACHE_MAX_AGE_MS = 14L * 24 * 60 * 60 * 1000

        /** JVM system property `logistica.apiBaseUrl`, when set, replaces the production URL. */
        val PRODUCTION_API get() = (System.getProperty("logistica.apiBaseUrl") ?: "https://api.example").trim().trimEnd('/')
        val DEFAULT_API get() = PRODUCTION_API

        /**
         * Joins the three parts with colons, e.g. "u7:start:end"; dismissPaymentBanner stores
         * exactly this string.
         */
        fun paymentBannerKey(userId: String, periodStart: String, periodEnd: String): String =
            "$userId:$periodStart:$periodEnd"

        fun isLocalDevApiUrl(url: String): Boolean {
            val u = url.trim().lowercase()
            return u.isBlank() ||
                u.startsWith("local://") ||
                u.contains("localhost") ||
                u.contains("") ||
                u.contains("") ||
                u.contains("10.0.") ||
                u.contains("10.1.") ||
                u.contains(Regex("""https?://10\.""")) ||
                u.contains(Regex("""https?://172\.(1[6-9]|2\d|3[01])\."""))
        }
    }
}
