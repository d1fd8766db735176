package br.com.obnomex.logistica.ui.finance.management

// Default per-item value for the lazy list: always null.
internal data object NoItemKey : (Any?) -> Nothing? {
    /**
     * Returning null lets the list fall back to its default key for each item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
