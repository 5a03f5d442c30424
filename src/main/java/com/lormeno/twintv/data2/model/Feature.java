package com.lormeno.twintv.data2.model;

/**
 * The licensable features. The names are the featureType values of the operator configuration
 * and the keys of the feature licence file; none needs no licence.
 */
public enum Feature {
    none,
    fNPVR,
    fMessages,
    fSearch,
    fRemoteControl,
    fFiltering,
    fServiceLists,
    fReminders,
    fSharing
}
