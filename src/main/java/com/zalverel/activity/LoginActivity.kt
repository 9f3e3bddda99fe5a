package com.zalverel.activity

/**
 * The username/password sign-in; the form and its request live in BaseLoginActivity.
 */
class LoginActivity : BaseLoginActivity()
