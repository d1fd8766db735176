/*
 * Lists the delivery flow's phases, declared in order: scan, form, confirm, success.
 */
package br.com.obnomex.logistica.ui.delivery

enum class DeliveryPhase { SCAN, FORM, CONFIRM, SUCCESS }
