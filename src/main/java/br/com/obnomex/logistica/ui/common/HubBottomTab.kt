/*
 * Names the four tabs of the hub's bottom navigation bar.
 */
package br.com.obnomex.logistica.ui.common

enum class HubBottomTab { Home, Performance, Earnings, Profile }
