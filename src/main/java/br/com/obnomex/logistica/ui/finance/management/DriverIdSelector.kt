/*
 * Maps a driver reserve to its driverId, widened to Any? as the function type requires.
 */
package br.com.obnomex.logistica.ui.finance.management

import br.com.obnomex.logistica.data.remote.DriverReserveDto

internal data object DriverIdSelector : (DriverReserveDto) -> Any? {
    override fun invoke(it: DriverReserveDto): Any? = it.driverId
}
