/*
 * Writes one event, and optionally one alert reminder, into the device calendar through the
 * calendar content provider. addCalendarEvent parses the two time strings, picks a target calendar
 * with getCalendarId, inserts the event row and reports the outcome to the listener passed in.
 * Only after that report does it add the reminder row, keyed by the new event's id. Failures reach
 * the listener as state 4 when the provider returns no row URI, and as state 3 for an exception
 * such as an unparseable time.
 */
package com.renrarex.calendarreminder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CalendarReminderUtils {

	private static String TAG = "MKHWAndroidUniappModule";
	
	/**
	 * Raw provider URIs for the two inserts; they address the same tables as
	 * CalendarContract.Events and CalendarContract.Reminders.
	 */
	private static String CALENDER_EVENT_URL = "content://com.android.calendar/events" ;
	private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders" ;

	/**
	 * 添加日历事件
	 */
	public static void addCalendarEvent(Context context, String title, String description, String beginTime , String endTime, Boolean hasAlarm, int minutes, OnCalendarWriteListener listener) {
		Log.e(TAG,"addCalendarEvent--");
		long beginLong = 0;
		long endLong = 0;
		try {
			// Both times must match yyyy-MM-dd HH:mm:ss and are read in the device's default time
			// zone; a string that does not parse throws and ends in state 3. A begin one hour
			// before the end gives DTEND minus DTSTART = 3,600,000 ms.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			beginLong = sdf.parse(beginTime).getTime();
			endLong = sdf.parse(endTime).getTime();

			//插入事件
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.TITLE, title);
			if(description != null && description.length() > 0) {
				values.put(CalendarContract.Events.DESCRIPTION, description);
			}
			values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(context));
			values.put(CalendarContract.Events.DTSTART, beginLong);
			values.put(CalendarContract.Events.DTEND, endLong);
			// Stored as 1 or 0; a null hasAlarm counts as 0 in this column.
			values.put(CalendarContract.Reminders.HAS_ALARM, Boolean.TRUE.equals(hasAlarm) ? 1 : 0);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), values);
			// A null URI means the provider stored no row, so the method reports state 4 and
			// stops. Success is reported as soon as the event row exists, before the reminder step
			// below.
			if(uri == null){
				if(listener != null) {
					listener.calendarWriteFail(4);
				}
				return;
			}else{
				if(listener != null) {
					listener.calendarWriteSuccess();
				}
			}


			//事件提醒的设定
			if(hasAlarm) {
				// The new event's id is the last path segment of the returned row URI, and the
				// reminder row links to the event through it. minutes is the lead time: 15 raises
				// an alert a quarter hour before DTSTART.
				long eventID = ContentUris.parseId(uri);
				ContentValues reminderValues = new ContentValues();
				reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
				//提前 minutes 分钟提醒
				reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
				reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), reminderValues);
			}

		} catch (Exception e) {
			Log.e(TAG,"addCalendarEvent--Exception");
			if(listener != null) {
				listener.calendarWriteFail(3);
			}
		}

	}


	/**
	 * The first visible calendar that events can be written to, the primary one first, or 1 when
	 * the provider lists none.
	 */
	private static long getCalendarId(Context context) {
		// Only the first row's _ID is read. IS_PRIMARY DESC puts a primary calendar ahead of the
		// other writable, visible ones.
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID},
				CalendarContract.Calendars.VISIBLE + " = ? AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
				new String[]{"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
				CalendarContract.Calendars.IS_PRIMARY + " DESC");
		if (cursor == null) {
			return 1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 1;
		} finally {
			// The cursor is closed in finally, so it is released on both the found and the
			// not-found path.
			cursor.close();
		}
	}


	/**
	 * Instance-level listener slot. addCalendarEvent is static and reports only to its listener
	 * argument, never to this field.
	 */
	private OnCalendarWriteListener onCalendarWriteListener;

	public OnCalendarWriteListener getOnCalendarWriteListener() {
		return onCalendarWriteListener;
	}

	public void setOnCalendarWriteListener(OnCalendarWriteListener onCalendarWriteListener) {
		this.onCalendarWriteListener = onCalendarWriteListener;
	}


}
