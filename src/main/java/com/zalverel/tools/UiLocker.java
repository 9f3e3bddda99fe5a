package com.zalverel.tools;

/**
 * A screen that blocks taps while its content is loading.
 */
public interface UiLocker {

    void lockUI();

    void unlockUI();
}
