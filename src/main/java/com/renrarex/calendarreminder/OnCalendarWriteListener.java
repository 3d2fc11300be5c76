/*
 * Callback for a calendar write: success, or failure with a numeric state.
 */
package com.renrarex.calendarreminder;

public interface OnCalendarWriteListener {

	void calendarWriteSuccess();

	void calendarWriteFail(int state);

}
