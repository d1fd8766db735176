/*
 * Lists the two modes a delivery flow can run in.
 */
package br.com.obnomex.logistica.ui.delivery

enum class DeliveryMode { MOTORISTA, HUB }
