/*
 * Names how a print was registered to the map.
 */
package br.com.obnomex.logistica.domain.routing

enum class RegistrationMethod {
    ADDRESS_REGISTRATION,
    STREET_REGISTRATION,
    TOPOLOGY_MATCH,
    MANUAL_REQUIRED
}
