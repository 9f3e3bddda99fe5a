/*
 * Keeps the cart item count in app preferences and sends a local broadcast after each change, so
 * other screens can refresh their badges. Checkout opens the cart URL in a web screen.
 */
package com.zalverel.utils

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.hebbarskitchen.android.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions

object CartSettings {
    private const val CART_ORDER_NUMBER = "CART_ORDER_NUMBER"

    @JvmStatic
    val currentNumber: Int
        get() = AppPreferences.getValue(CART_ORDER_NUMBER, 0)

    fun changeCartItemsNumber(number: Int) {
        AppPreferences.putValue(CART_ORDER_NUMBER, number)
        updateBadges()
    }

    fun clearCart() {
        AppPreferences.putValue(CART_ORDER_NUMBER, 0)
        updateBadges()
    }

    @JvmStatic
    fun startCheckout(context: Context) {
        val options = WebOptions(
            title = AppResources.getString(R.string.checkout),
            endpoint = SettingsUtils.getCartUrl()
        )
        WebActivity.startActivity(context, options)
    }

    private fun updateBadges() {
        // The intent carries no extras, so a receiver has to read the new count from
        // currentNumber.
        val intent = Intent("updated-order-number")
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent)
    }
}
