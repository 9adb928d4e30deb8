/*
 * Single-method callback that receives a message string from its caller.
 */
package com.bramerel.business.tools;

public interface AddMessageListener {
    void sendMyMessage(String message);
}
