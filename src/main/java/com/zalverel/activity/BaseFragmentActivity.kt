package com.zalverel.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's fragment screens. It adds nothing: the drawer lives in
 * DrawerFragmentActivity.
 */
open class BaseFragmentActivity : AppCompatActivity()
