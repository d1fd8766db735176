/*
 * Kinds of scan outcome that choose a feedback sound; NONE plays nothing.
 */
package br.com.obnomex.logistica.ui.scan

enum class ScanFlash {
    NONE, SUCCESS, DUPLICATE, ERROR
}
