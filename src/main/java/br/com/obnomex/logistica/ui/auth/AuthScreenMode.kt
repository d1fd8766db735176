/*
 * Names each screen the authentication flow can switch between.
 */
package br.com.obnomex.logistica.ui.auth

enum class AuthScreenMode {
    LOGIN,
    CREATE_AGENCY,
    FORGOT_PASSWORD,
    RESET_PASSWORD,
    RECOVER_AGENCY,
}
