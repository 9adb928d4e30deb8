/*
 * Single-method callback that passes an int category to its implementer.
 */
package com.bramerel.business.tools;

public interface DialogListener {
    void getRankMode(int category);
}
