/*
 * Supplies empty default bodies for four NativeFunctionsListener callbacks, so an implementer
 * overrides only the actions it handles and silently ignores the rest.
 */
package com.zalverel.listener

interface NativeFunctionsListenerAdapter: NativeFunctionsListener {

    override fun onHandleAction(action: String, value: String?) {
        // default empty
    }
    override fun onHandleAction(action: String?, cookies: Array<String>?, token: String?) {
        // default empty
    }

    override fun onHandleButton(action: String) {
        // default empty
    }
    override fun onHandleSubscriptionButton(subscriptionId: String, registration: Boolean) {
        // default empty
    }
}
