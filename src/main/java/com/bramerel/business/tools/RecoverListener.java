/*
 * Has one method and no state, so an implementer can be given as a lambda.
 */
package com.bramerel.business.tools;

/**
 * Callback asked to restore playback after the update download is left.
 */
public interface RecoverListener {
    void recoverActivity();
}
