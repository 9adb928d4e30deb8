/*
 * Callback with one no-argument method, finishActivity, for implementers to handle.
 */
package com.bramerel.business.tools;

public interface ExitListener {
    void finishActivity();
}
