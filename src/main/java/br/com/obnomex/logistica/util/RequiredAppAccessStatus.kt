/*
 * Holds the permission and settings checks the app needs; allOk requires fine location, location
 * services on and notifications allowed.
 */
package br.com.obnomex.logistica.util

data class RequiredAppAccessStatus(
    val fineLocationGranted: Boolean,
    val locationServicesOn: Boolean,
    val notificationsAllowed: Boolean,
) {
    val locationOk: Boolean
        get() = fineLocationGranted && locationServicesOn

    val allOk: Boolean
        get() = locationOk && notificationsAllowed
}
