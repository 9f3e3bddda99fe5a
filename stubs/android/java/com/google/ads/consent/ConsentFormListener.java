/*
 * Stand-in for the Consent SDK (com.google.ads.consent), which is not served here. Written from the
 * app's own calls. Its service has no location lookup and no consent form: the info update is
 * reported as failed, the location is not in the EEA, and a form never loads.
 */
package com.google.ads.consent;

/**
 * Events of a ConsentForm. Every method does nothing unless overridden.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
