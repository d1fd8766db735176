/*
 * Holds the four home-screen counts that combine builds and mergeOnline merges.
 */
package br.com.obnomex.logistica.domain.home

data class GerenciaOperationCounts(
    val atAgency: Int,
    val withDrivers: Int,
    val deliveredToday: Int,
    val pending: Int,
)
