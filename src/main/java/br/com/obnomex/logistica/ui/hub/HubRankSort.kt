/*
 * Choices for how hub performance rankings are ordered on screen.
 */
package br.com.obnomex.logistica.ui.hub

enum class HubRankSort { Deliveries, SuccessRate, Pace }
