/*
 * Has one method, so callers can pass a lambda; each time arrives as hour and minute ints beside
 * its own auto flag.
 */
package com.bramerel.business.tools;

/**
 * Receives the automatic on and off times chosen in SetTimeDialog.
 */
public interface SetTimeListener {
    void timeONandOFF(int onHour, int onMinute, boolean autoOn, int offHour, int offMinute, boolean autoOff);
}
