package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.Message2;

/**
 * A message handler (setting MessageMgmtInterface).
 */
public interface MessageHandler {

    /**
     * Stores the message's read state.
     */
    void updateMessage(Message2 message);

    void deleteMessage(Message2 message);
}
