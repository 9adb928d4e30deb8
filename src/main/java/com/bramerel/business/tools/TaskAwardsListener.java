/*
 * Its one method takes and returns nothing, so callers pass a lambda.
 */
package com.bramerel.business.tools;

/**
 * Callback run when the task dialog's award button is pressed.
 */
public interface TaskAwardsListener {
    void GetMyAwards();
}
