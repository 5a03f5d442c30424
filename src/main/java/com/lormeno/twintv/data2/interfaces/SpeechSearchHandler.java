package com.lormeno.twintv.data2.interfaces;

/**
 * A speech search handler (setting SpeechSearchInterface). Speech search is offered only while
 * one is configured.
 */
public interface SpeechSearchHandler {
}
