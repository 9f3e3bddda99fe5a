/*
 * Shows push-notification settings: a master switch plus a list of switches, one per notification
 * item from AppSettings. setupAdapter rebuilds the row labels and the parallel `tags` list,
 * restores each row's checked state from two stored tag sets, and wires the listeners. It is
 * re-run on every theme change. A tap on a row copies that row's state into the ListView and calls
 * saveSettings, which turns the checked positions back into tag sets by indexing `tags`. The
 * master switch's listener stores the push flag and turns OneSignal and NotificationManager on or
 * off.
 */
package com.zalverel.ui.settings

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Switch
import androidx.core.graphics.drawable.DrawableCompat
import com.hebbarskitchen.android.R
import com.zalverel.android.hebbarskitchen.R as ModuleR
import com.zalverel.application.AppPreferences
import com.zalverel.config.AppSettings
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings
import com.zalverel.push.NotificationManager
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.ui.global.views.BaseFragment
import com.zalverel.utils.Utils
import com.onesignal.OneSignal

class SettingsPushFragment : BaseFragment(R.layout.fragment_push_settings) {

    /**
     * Lazy because requireActivity only works once the fragment is attached.
     */
    private val preferences by lazy { MySharedPreferences(requireActivity()) }
    /**
     * Index i holds the tag of list row i, so it must match the adapter's labels position for
     * position.
     */
    private val tags = ArrayList<String>()

    companion object {
        const val CHECKED_TAGS = "checkedTags"
        const val UNCHECKED_TAGS = "uncheckedTags"
        const val TAG_ALL = "all"

        fun newInstance(): SettingsPushFragment {
            return SettingsPushFragment()
        }
    }

    override fun onFragmentCreated(theme: IThemeSettings) {
        view!!.findViewById<LinearLayout>(ModuleR.id.pushSettingsFragment).setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        setupAdapter(theme)
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        view!!.findViewById<LinearLayout>(ModuleR.id.pushSettingsFragment).setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))

        var thumbDrawable = view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).thumbDrawable
        // Wrapping lets the tint list apply to the thumb on every API level DrawableCompat
        // supports.
        thumbDrawable = DrawableCompat.wrap(thumbDrawable)
        DrawableCompat.setTintList(thumbDrawable, Utils.selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor))
        setupAdapter(theme)
    }

    private fun setupAdapter(theme: IThemeSettings) {
        // Both sets default to empty, so on first use every row falls into the default-checked
        // branch below.
        val checkedTags = AppPreferences.getValue(CHECKED_TAGS, HashSet<String>())
        val uncheckedTags = AppPreferences.getValue(UNCHECKED_TAGS, HashSet<String>())
        val labels = ArrayList<String>()

        // Cleared first so repeated calls do not append duplicates and shift tags out of line with
        // row positions.
        tags.clear()
        for (notification in AppSettings.instance().notificationItems) {
            labels.add(notification.label)
            tags.add(notification.tag)
        }

        var thumbDrawable = view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).thumbDrawable
        thumbDrawable = DrawableCompat.wrap(thumbDrawable)
        DrawableCompat.setTintList(thumbDrawable, Utils.selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor))

        if (Config.instance().rtlEnabled) {
            view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).textDirection = View.TEXT_DIRECTION_RTL
        }

        @Suppress("RemoveExplicitTypeArguments")
        val adapter = object : ArrayAdapter<String>(requireActivity(), R.layout.fragment_settings_push_item, labels.toTypedArray<String>()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // A Switch toggles itself before its click listener fires, so v.isChecked is
                // already the new state that is copied into the list.
                view.setOnClickListener { v ->
                    requireView().findViewById<ListView>(ModuleR.id.notificationsList).setItemChecked(position, (v as Switch).isChecked)
                    // tags.size equals the row count, so every row is saved, not only the one
                    // tapped.
                    saveSettings(tags.size)
                }

                // The item layout's root is a Switch, which as a TextView also satisfies
                // ArrayAdapter.
                val switch = view as Switch
                DrawableCompat.setTintList(DrawableCompat.wrap(switch.thumbDrawable), Utils.selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor))
                DrawableCompat.setTintList(DrawableCompat.wrap(switch.trackDrawable), Utils.selectorForColor(theme.activeSwitchBackgroundColor, theme.inactiveSwitchBackgroundColor))

                return view
            }
        }
        view!!.findViewById<ListView>(ModuleR.id.notificationsList).adapter = adapter

        // resize the list to fit all of its items once it has been laid out
        view!!.findViewById<ListView>(ModuleR.id.notificationsList).post {
            view!!.findViewById<ListView>(ModuleR.id.notificationsList)?.apply { Utils.setListViewHeightBasedOnItems(this@apply) }
        }

        // When push is off, the list stays visible at a third of full opacity but cannot be used.
        val pushNotificationsChecked = preferences.preferencesPush
        view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).isChecked = pushNotificationsChecked
        view!!.findViewById<ListView>(ModuleR.id.notificationsList).isEnabled = pushNotificationsChecked

        view!!.findViewById<ListView>(ModuleR.id.notificationsList).alpha = if (pushNotificationsChecked) 1f else 0.33f

        // Counts rows checked explicitly or by default. For tags a, b, c with checked {a} and
        // unchecked {b}, a and c end up checked, so the count is 2.
        var checkedCount = 0
        for (i in 0 until adapter.count) {

            //user setting has priority over the default
            if (checkedTags.contains(tags[i])) {
                checkedCount++
                view!!.findViewById<ListView>(ModuleR.id.notificationsList).setItemChecked(i, true)
            } else if (uncheckedTags.contains(tags[i])) {
                view!!.findViewById<ListView>(ModuleR.id.notificationsList).setItemChecked(i, false)
            } else { //no preference stored for this cell, check it by default
                checkedCount++
                view!!.findViewById<ListView>(ModuleR.id.notificationsList).setItemChecked(i, true)
            }
        }

        // If push is on but every row was stored as unchecked, all rows are rechecked.
        // saveSettings runs on each pass, and the last pass saves all tags as checked.
        if (pushNotificationsChecked && checkedCount == 0) {
            for (i in 0 until adapter.count) {
                view!!.findViewById<ListView>(ModuleR.id.notificationsList).setItemChecked(i, true)
                saveSettings(adapter.count)
            }
        }

        view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).setOnCheckedChangeListener(ReceiveNotificationsCheckedChangeListener())
        preferences.preferencesPush = view!!.findViewById<Switch>(ModuleR.id.pushNotificationsButton).isChecked
    }


    /**
     * Inner, so it can reach the fragment's preferences and view.
     */
    inner class ReceiveNotificationsCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            EventsTracker.getTracker().trackSettingsAction("notifications_" + if (isChecked) "enabled" else "disabled")

            preferences.preferencesPush = isChecked
            // Reads back the value just stored, so push is disabled exactly when the switch is
            // off.
            OneSignal.disablePush(!preferences.preferencesPush)
            view!!.findViewById<ListView>(ModuleR.id.notificationsList).isEnabled = isChecked
            view!!.findViewById<ListView>(ModuleR.id.notificationsList).alpha = if (isChecked) 1f else 0.33f

            NotificationManager.toggleNotifications(isChecked)
        }
    }

    /**
     * Splits the first itemsNumber rows into two disjoint sets by their ListView checked state.
     * itemsNumber must not exceed tags.size. preferencesAll is true only when every row is
     * checked; with zero rows the empty set also counts as all checked. NotificationManager is
     * told to update its tags after both sets are stored.
     */
    internal fun saveSettings(itemsNumber: Int) {

        val checkedTags = HashSet<String>()
        val uncheckedTags = HashSet<String>()

        for (i in 0 until itemsNumber) {

            if (view!!.findViewById<ListView>(ModuleR.id.notificationsList).isItemChecked(i)) {
                checkedTags.add(tags[i])
            } else {
                uncheckedTags.add(tags[i])
            }
        }

        AppPreferences.putValue(CHECKED_TAGS, checkedTags)
        AppPreferences.putValue(UNCHECKED_TAGS, uncheckedTags)

        preferences.preferencesAll = checkedTags.size == itemsNumber

        NotificationManager.updateTags()
    }
}
