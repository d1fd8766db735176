/*
 * Names the four route-planning steps, in order: stops, compare, order, map.
 */
package br.com.obnomex.logistica.ui.routing

enum class PlanRouteStep { STOPS, COMPARE, ORDER, MAP }
