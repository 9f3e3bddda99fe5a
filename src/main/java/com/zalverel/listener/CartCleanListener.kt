package com.zalverel.listener

/**
 * Told after a clear-cart link emptied the cart.
 */
fun interface CartCleanListener {
    fun onCartCleaned()
}
