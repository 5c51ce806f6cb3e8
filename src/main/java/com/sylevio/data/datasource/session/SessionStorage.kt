/*
 * Keeps the signed-in driver session in encrypted preferences and mirrors it into three state
 * flows: the session, its access token and a user-facing notice. A session is published either by
 * saveSession, which persists it with commit first, or by admitDevice, which creates an in-memory
 * OperationalDeviceBinding that then supplies the token, usability and scope instead of the stored
 * token. Token lookups and conditional clears compare the caller's session by identity with the
 * published one. sessionRevision grows on every save, new admission and clear, so callers holding
 * an older revision can detect a change.
 */
package com.sylevio.data.datasource.session

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.sylevio.core.config.AppConfig
import com.sylevio.data.enrollment.OperationalDeviceAccess
import com.sylevio.data.enrollment.OperationalDeviceBinding
import com.sylevio.data.ownership.hasUsableOwner
import com.sylevio.data.ownership.tokenOwnerId
import com.sylevio.data.ownership.OperationalOwnerScope
import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.model.UserRole

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * SessionStorage guarda la identidad autenticada del Chofer. Las
 * preferencias usan EncryptedSharedPreferences con una MasterKey
 * AES256_GCM. Sin almacenamiento cifrado operativo, no existe sesion local.
 */
class SessionStorage(context: Context) {
    /**
     * The application context is used both to open the encrypted preferences and to read the
     * debuggable flag in debugLog.
     */
    private val appContext = context.applicationContext
    /**
     * If the master key or encrypted file cannot be created, prefs stays null: loadSession finds
     * no session, saveSession fails with LOCAL_SESSION_STORAGE_UNAVAILABLE and clearSession resets
     * only memory. Existing installs read this file name, so changing it drops stored sessions.
     */
    private val prefs = runCatching {
        EncryptedSharedPreferences.create(
            appContext,
            "chofer_secure_session",
            MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }.onFailure {
        Log.w(LOG_TAG, "LOCAL_SESSION_STORAGE_UNAVAILABLE loggedOut=true")
    }.getOrNull()

    /**
     * Declaration order matters: loadSession reads prefs during construction, and _accessTokenFlow
     * below reads this flow's initial value.
     */
    private val _sessionFlow = MutableStateFlow(loadSession())
    val sessionFlow: StateFlow<AuthSession?> = _sessionFlow.asStateFlow()

    /**
     * Starts as the restored session's stored token, or null when nothing was restored.
     */
    private val _accessTokenFlow = MutableStateFlow(_sessionFlow.value?.token)
    val accessTokenFlow: StateFlow<String?> = _accessTokenFlow.asStateFlow()

    /**
     * Set by a device rejection or by a clear with a non-blank notice; a successful save resets
     * it.
     */
    private val _sessionNoticeFlow = MutableStateFlow<String?>(null)
    val sessionNoticeFlow: StateFlow<String?> = _sessionNoticeFlow.asStateFlow()

    /**
     * While non-null, this binding decides token, usability and scope for its session instead of
     * the stored token; only admitDevice sets it, and saveSession and clearSession drop it.
     */
    @Volatile
    private var deviceBinding: OperationalDeviceBinding? = null
    // Aumenta con cada cambio de sesion; admitDevice lo usa para detectar cambios concurrentes.
    @Volatile
    internal var sessionRevision: Long = 0L
        private set
    /**
     * Called with the rejected token after the token flow is nulled and the notice is published.
     */
    internal var onDeviceAccessRejected: ((String) -> Unit)? = null
    /**
     * Called with the previous and next session before the in-memory session is replaced;
     * exceptions from it are not caught here.
     */
    var onChangingSession: ((AuthSession?, AuthSession?) -> Unit)? = null
    /**
     * Run after a new session is published; its failures are swallowed, and saveSession also logs
     * them.
     */
    var onSessionSaved: (() -> Unit)? = null

    /**
     * Applies the rules of tokenFor to whatever session is published now.
     */
    fun currentToken(): String? = _sessionFlow.value?.let(::tokenFor)

    /**
     * Returns null unless expected is the published object. With a binding present the answer
     * comes only from the binding: its token if it belongs to expected, and null if token()
     * throws. The session's stored token is returned only when there is no binding and its owner
     * is usable.
     */
    fun tokenFor(expected: AuthSession): String? {
        if (_sessionFlow.value !== expected) return null
        deviceBinding?.let { binding ->
            return binding.takeIf { it.session === expected }
                ?.let { runCatching { it.token() }.getOrNull() }
        }
        return expected.token.takeIf { expected.hasUsableOwner() }
    }

    fun isUsableSession(expected: AuthSession?): Boolean {
        if (expected == null || _sessionFlow.value !== expected) return false
        // A binding's own usable() verdict replaces the owner check on the stored token.
        return deviceBinding?.let { it.session === expected && it.usable() } ?: expected.hasUsableOwner()
    }

    /**
     * With a binding, the scope is returned only when expected is both published and the binding's
     * session. Without one, the published session is not compared; a legacy scope is built from
     * the token's owner id and AppConfig.baseUrl, and requireNotNull throws if tokenOwnerId yields
     * null for a session that passed hasUsableOwner.
     */
    internal fun scopeFor(expected: AuthSession?): OperationalOwnerScope? {
        expected ?: return null
        deviceBinding?.let { binding ->
            return binding.scope.takeIf { _sessionFlow.value === expected && binding.session === expected }
        }
        return expected.takeIf { it.hasUsableOwner() }?.let {
            OperationalOwnerScope.legacy(requireNotNull(tokenOwnerId(it.token)), AppConfig.baseUrl)
        }
    }

    internal fun hasDeviceBinding() = deviceBinding != null

    // Actualiza el vinculo vigente o, sin sesion activa, crea uno nuevo.
    @Synchronized
    internal fun admitDevice(
        access: OperationalDeviceAccess,
        issuers: String,
        expectedRevision: Long
    ) {
        // Callers read sessionRevision before obtaining access and pass it here; any save, clear
        // or new admission in between makes this throw.
        check(sessionRevision == expectedRevision) { "DEVICE_ADMISSION_SESSION_CHANGED" }
        // An existing binding is updated in place without bumping the revision, so callers holding
        // its session object still match.
        deviceBinding?.let { binding ->
            check(_sessionFlow.value === binding.session)
            binding.update(access)
            _accessTokenFlow.value = binding.token()
            return
        }
        // A saved session is never replaced by an admission; it has to be cleared first.
        check(_sessionFlow.value == null) {
            "Otra sesi\u00f3n est\u00e1 activa; no se sustituir\u00e1 autom\u00e1ticamente."
        }
        // The listener sees null to the new session before the binding is assigned, and the token
        // is published before the session, so anyone reacting to sessionFlow already finds the
        // token.
        OperationalDeviceBinding(access, issuers)
            .let { binding ->
                onChangingSession?.invoke(null, binding.session)
                deviceBinding = binding
                sessionRevision++
                _accessTokenFlow.value = binding.token()
                _sessionFlow.value = binding.session
                // Unlike saveSession, a failing hook is ignored here without logging.
                runCatching { onSessionSaved?.invoke() }
            }
    }

    /**
     * When the binding reports it cannot send, only the token flow is nulled; the session and
     * binding stay, and tokenFor keeps asking the binding.
     */
    @Synchronized
    internal fun expireDeviceAccessIfNeeded() {
        deviceBinding
            ?.takeIf { !it.canSend() }
            ?.let { _accessTokenFlow.value = null }
    }

    /**
     * Acts only when expected is still published and the binding confirms the token is its current
     * one, so a rejection for an older token changes nothing. The session itself stays published.
     */
    @Synchronized
    internal fun rejectDeviceIfCurrent(expected: AuthSession, token: String) {
        if (_sessionFlow.value !== expected) return
        deviceBinding?.let { binding ->
            if (binding.rejectIfCurrent(token)) {
                _accessTokenFlow.value = null
                _sessionNoticeFlow.value =
                    "Tu acceso requiere revisi\u00f3n del administrador. " +
                        "Tus datos pendientes se conservan."
                onDeviceAccessRejected?.invoke(token)
            }
        }
    }

    /**
     * Identity guard in front of clearSession; false means another session or none is published.
     * clearSession can still throw if its commit fails.
     */
    @Synchronized
    fun clearSessionIfCurrent(expected: AuthSession, notice: String): Boolean {
        if (_sessionFlow.value !== expected) return false
        clearSession(notice)
        return true
    }

    // Solo limpia si ninguna otra sesion se guardo o admitio desde que se leyo la revision.
    @Synchronized
    fun clearIfCurrent(expectedRevision: Long): Boolean {
        // Passing the current notice keeps it across the clear, though a blank one becomes null.
        if (sessionRevision != expectedRevision) return false
        clearSession(_sessionNoticeFlow.value)
        return true
    }

    // commit confirma la escritura antes de publicar la sesion en memoria.
    @Synchronized
    fun saveSession(session: AuthSession) {
        // Checked before any state changes, so an ownerless session leaves the current one
        // untouched.
        require(session.hasUsableOwner()) { "LOCAL_SESSION_INVALID" }
        // Without encrypted storage the call throws before memory is touched.
        val writablePrefs = prefs ?: error("LOCAL_SESSION_STORAGE_UNAVAILABLE")
        // The old session, binding and token are withdrawn before writing, so a failed or throwing
        // commit leaves nothing published in memory.
        sessionRevision++
        onChangingSession?.invoke(_sessionFlow.value, session)
        deviceBinding = null
        _accessTokenFlow.value = null
        _sessionFlow.value = null
        // A null expiry is stored as -1, which loadSession maps back to null.
        val committed = writablePrefs.edit()
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_ROLE, session.role.name)
            .putString(KEY_BRANCH_ID, session.branchId)
            .putString(KEY_USERNAME, session.username)
            .putString(KEY_DISPLAY_NAME, session.displayName)
            .putBoolean(KEY_CAN_VIEW_WAREHOUSE, session.canViewWarehouse)
            .putLong(KEY_EXPIRES_AT, session.expiresAtEpochSeconds ?: -1L)
            .commit()
        if (!committed) error("LOCAL_SESSION_WRITE_FAILED")
        _sessionFlow.value = session
        _accessTokenFlow.value = session.token
        // A new session drops any notice left by an earlier rejection or clear.
        _sessionNoticeFlow.value = null
        // Only the exception's class name is logged.
        runCatching { onSessionSaved?.invoke() }
            .onFailure { failure ->
                Log.w(
                    LOG_TAG,
                    "LOCAL_OWNER_WORK_RESUME_FAILED type=${failure::class.java.simpleName}"
                )
            }
        debugLog("Session saved user=${session.username} role=${session.role}")
    }

    @Synchronized
    fun clearSession(notice: String? = null) {
        // Bumping the revision first makes pending admitDevice and clearIfCurrent calls holding an
        // older revision fail or do nothing.
        sessionRevision++
        onChangingSession?.invoke(_sessionFlow.value, null)
        deviceBinding = null
        _accessTokenFlow.value = null
        _sessionFlow.value = null
        // Only the session keys are removed; without encrypted storage there is nothing to remove
        // and the clear counts as successful.
        val cleared = prefs
            ?.edit()
            ?.remove(KEY_TOKEN)
            ?.remove(KEY_ROLE)
            ?.remove(KEY_BRANCH_ID)
            ?.remove(KEY_USERNAME)
            ?.remove(KEY_DISPLAY_NAME)
            ?.remove(KEY_CAN_VIEW_WAREHOUSE)
            ?.remove(KEY_EXPIRES_AT)
            ?.commit() ?: true
        // El token ya quedo inoperable en memoria aunque falle el borrado persistente.
        if (!cleared) error("LOCAL_SESSION_CLEAR_FAILED")
        // Reached only after a successful commit; a blank notice is stored as null.
        _sessionNoticeFlow.value = notice?.takeIf { it.isNotBlank() }
        // A null notice is logged as manual_logout.
        debugLog("Session cleared reason=${notice ?: "manual_logout"}")
    }

    fun clearSessionNotice() {
        _sessionNoticeFlow.value = null
    }

    /**
     * Runs once during construction. runCatching turns any read or decryption failure into a
     * logged null, and the early returns inside it leave loadSession directly.
     */
    private fun loadSession(): AuthSession? = runCatching {
        val p = prefs ?: return null
        val token = p.getString(KEY_TOKEN, null) ?: return null
        // Solo se restaura un token con propietario identificable.
        if (tokenOwnerId(token) == null) return null
        // A missing role name or one not among UserRole's constants yields UNKNOWN instead of
        // failing the load.
        val role = p.getString(KEY_ROLE, "UNKNOWN")?.toRole() ?: UserRole.UNKNOWN
        // The -1 default and any non-positive expiry become null, and a session whose owner is
        // unusable is discarded, matching saveSession's requirement.
        AuthSession(
            token = token,
            role = role,
            branchId = p.getString(KEY_BRANCH_ID, null),
            username = p.getString(KEY_USERNAME, "") ?: "",
            displayName = p.getString(KEY_DISPLAY_NAME, null),
            canViewWarehouse = p.getBoolean(KEY_CAN_VIEW_WAREHOUSE, false),
            expiresAtEpochSeconds =
                p.getLong(KEY_EXPIRES_AT, -1L).takeIf { it > 0 }
        ).takeIf { it.hasUsableOwner() }
    }.getOrElse {
        Log.w(LOG_TAG, "LOCAL_SESSION_UNREADABLE loggedOut=true")
        null
    }

    /**
     * Null becomes an empty name, which valueOf rejects, so it maps to UNKNOWN like any unknown
     * name.
     */
    private fun String?.toRole(): UserRole =
        runCatching { UserRole.valueOf(this ?: "") }.getOrDefault(UserRole.UNKNOWN)

    private fun debugLog(message: String) {
        // Read from the installed app's flags on every call, so non-debuggable builds log nothing;
        // debug messages still pass through sanitizeForLog.
        val isDebugBuild = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (isDebugBuild) {
            Log.d(LOG_TAG, message.sanitizeForLog())
        }
    }

    /**
     * These key names are the stored field names; renaming one makes that field unreadable in
     * existing sessions.
     */
    private companion object {
        const val LOG_TAG = "SSIL_SESSION"
        const val KEY_TOKEN = "token"
        const val KEY_ROLE = "role"
        const val KEY_BRANCH_ID = "branch_id"
        const val KEY_USERNAME = "username"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_CAN_VIEW_WAREHOUSE = "can_view_warehouse"
        const val KEY_EXPIRES_AT = "expires_at"
    }
}
