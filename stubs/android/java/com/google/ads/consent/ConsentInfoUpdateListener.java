/*
 * Stand-in for the Consent SDK (com.google.ads.consent), which is not served here. Written from the
 * app's own calls. Its service has no location lookup and no consent form: the info update is
 * reported as failed, the location is not in the EEA, and a form never loads.
 */
package com.google.ads.consent;

/**
 * Answer to ConsentInformation.requestConsentInfoUpdate.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
