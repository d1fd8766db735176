/*
 * Keys each stop point by its id alone, ignoring its list index.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.StopPoint

private val StopPointId: (Int, StopPoint) -> Any = { _, s -> s.id }
