/*
 * Enumerates actions the UI can trigger and ties some of them to the Feature values they depend
 * on. Sharing actions map to fSharing, reminder actions to fReminders, recording actions to fNPVR,
 * and message deletion to fMessages. Constants declared without arguments carry an empty feature
 * list.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.model.Feature;

/**
 * List of possible actions that can happen between UI objects and functionality.
 */
public enum KeyAction {
    PLAY,
    PLAYREMOTE,
    PLAYBG,

    PLAYCHANNEL,
    PLAYNEXT,

    PREVIEW,
    PREVIEWREMOTE,
    RESTART,
    RESTARTREMOTE,
    RESTARTBG,

    RECORD,
    RECORDREMOTE,
    BUYPPV,
    BUYPRODUCT,
    SETREMINDER,

    ADDTOFAV,
    SHARE(Feature.fSharing),
    SHAREFACEBOOK(Feature.fSharing),
    SHARETWITTER(Feature.fSharing),
    SHAREOTHER(Feature.fSharing),

    CFGAPP,
    BLOCK,
    OPENITEM,
    ACTIONMENU,

    EXECCMD,
    NONE,

    POPUPITEM,
    CLOSEPOPUP,
    RELOADPOPUP,

    TUNE,
    OPENTELETEXT,
    CHANGESTATE,
    PAUSE,
    PLAYPAUSE,
    STOP,
    CONFIRM,
    DIGITINPUT,
    RELOADCURRENTPOPUP,
    PLAYALL,
    RESUME,
    OPENEOSPOPUP,
    CREATEREMINDER(Feature.fReminders),
    DELETEREMINDER(Feature.fReminders),
    CREATERECORDING(Feature.fNPVR),
    DELETERECORDING(Feature.fNPVR),
    DELETEMESSAGE(Feature.fMessages),
    LIKE,
    DISLIKE;

    private Feature[] features;

    /**
     * A constant written without arguments receives a zero-length varargs array, so its features
     * field holds an empty array rather than null.
     */
    KeyAction(Feature... features) {
        int l = features.length;
        if (l >= 0) {
            this.features = features;
        } else {
            // the default array is built but not kept
            (new Feature[1])[0] = Feature.none;
        }
    }

    /**
     * Returns the stored array itself, so writing into it changes that constant's shared state.
     */
    public final Feature[] getFeatures() {
        return this.features;
    }
}
