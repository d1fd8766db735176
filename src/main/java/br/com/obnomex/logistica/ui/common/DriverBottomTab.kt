/*
 * Names the four driver tabs that DriverBottomBar compares to mark one selected.
 */
package br.com.obnomex.logistica.ui.common

enum class DriverBottomTab {
    Home,
    Deliveries,
    Earnings,
    Profile,
}
