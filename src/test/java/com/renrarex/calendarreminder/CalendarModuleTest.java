/*
 * Drives the calendar and shortcut module through the host's printed command lines and checks each
 * callback's state number and error message. Calendar writes are read back from Robolectric's
 * content resolver shadow, and fake providers registered under an authority supply a calendar id
 * or a settings value. Shortcut tests read the shortcut manager shadow's pinned list and move the
 * clock with wait lines, because a successful pin is answered only after five seconds.
 * Maker-specific branches are chosen by setting Robolectric's Build values before a run.
 */
package com.renrarex.calendarreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.renrarex.topreels.R;

import io.dcloud.host.HostTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class CalendarModuleTest extends HostTestBase {

    /**
     * Times are local yyyy-MM-dd HH:mm:ss strings, and hasAlarm true with minutes 10 asks for a
     * reminder row as well as the event.
     */
    private static final String EVENT = "{\"title\":\"Premiere\",\"description\":\"Episode 1\",\"startTime\":\"2027-01-02 20:00:00\","
            + "\"endTime\":\"2027-01-02 21:00:00\",\"hasAlarm\":true,\"minutes\":10}";
    /**
     * A whole command line made of the module, the method and the JSON argument; ko-KR selects
     * icon_kr, as the tests below show.
     */
    private static final String SHORTCUT = "RenrarexHWCalenderModule openURL {\"url\":\"https://example.com/show\",\"name\":\"Show\",\"language\":\"ko-KR\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A provider that holds one row with the value given and accepts no insert. */
    static class Rows extends ContentProvider {
        private final String value;

        Rows(String value) {
            this.value = value;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A launcher that never confirms a pinned shortcut. */
    @Implements(ShortcutManager.class)
    public static class SilentLauncher extends ShadowShortcutManager {
        @Implementation
        @Override
        protected boolean requestPinShortcut(ShortcutInfo shortcut, IntentSender resultIntent) {
            // Reports the request as accepted but, unlike the ShadowShortcutManager method it
            // overrides, adds nothing to the pinned list.
            return true;
        }
    }

    /**
     * The state is unboxed, so an answer without a state key fails with a NullPointerException
     * rather than a mismatch; the full JSON is the failure message.
     */
    private static void assertState(JSONObject answer, int state, String message) {
        assertEquals(answer.toJSONString(), state, (int) answer.getInteger("state"));
        assertEquals(message, answer.getString("errorMsg"));
    }

    /**
     * Every insert made through the app's content resolver, in call order: for an event with an
     * alarm, index 0 is the event and index 1 the reminder.
     */
    private List<ShadowContentResolver.InsertStatement> inserts() {
        return shadowOf(app.getContentResolver()).getInsertStatements();
    }

    @Test
    public void insertCalendarAsksPermissionThenWritesEventAndReminder() throws Exception {
        // Without the permission, the module prints a permission request and gives no answer; the
        // grant line below lets it continue.
        String asked = run("RenrarexHWCalenderModule insertCalendar " + EVENT);
        assertTrue(callbacks(asked).isEmpty());
        assertPrinted(asked, "android.content.pm.action.REQUEST_PERMISSIONS");

        assertState(answer("permission grant " + Manifest.permission.WRITE_CALENDAR), 0, "Write successful");
        ContentValues event = inserts().get(0).getContentValues();
        assertEquals("content://com.android.calendar/events", inserts().get(0).getUri().toString());
        assertEquals("content://com.android.calendar/reminders", inserts().get(1).getUri().toString());
        assertEquals("Premiere", event.getAsString(CalendarContract.Events.TITLE));
        // Parsed in the default time zone, so the module reads the event time as local time; the
        // seconds are :00, so dropping them gives the same instant.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-02 20:00").getTime(),
                (long) event.getAsLong(CalendarContract.Events.DTSTART));
        ContentValues reminder = inserts().get(1).getContentValues();
        assertEquals(10, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        // The reminder points at the id taken from the URI that the event insert returned.
        assertTrue(reminder.getAsLong(CalendarContract.Reminders.EVENT_ID) > 0);
    }

    @Test
    public void deniedPermissionAnswersNoAuthorization() throws Exception {
        run("RenrarexHWCalenderModule insertCalendar " + EVENT);

        assertState(answer("permission deny " + Manifest.permission.WRITE_CALENDAR), 1, "No authorization");
        assertTrue(inserts().isEmpty());
    }

    @Test
    public void grantedPermissionWritesAtOnceWithoutReminderWhenNoAlarm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        // The only true in EVENT is hasAlarm, so this turns the alarm off, and only the event row
        // is written.
        assertState(answer("RenrarexHWCalenderModule insertCalendar " + EVENT.replace("true", "false")), 0, "Write successful");
        assertEquals(1, inserts().size());
    }

    @Test
    public void badParamsBadTimesAndNoRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        // With only a title, the parameters are refused as state 3, Params error, and nothing is
        // written.
        assertState(answer("RenrarexHWCalenderModule insertCalendar {\"title\":\"Premiere\"}"), 3, "Params error");
        // Slashes break the date pattern; this still answers state 3, but with Write failed.
        assertState(answer("RenrarexHWCalenderModule insertCalendar " + EVENT.replace("2027-01-02 20", "2027/01/02 20")), 3, "Write failed");
        // From here on, every calendar query gives one row holding null and every insert gives
        // null, which answers state 4.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new Rows(null));
        assertState(answer("RenrarexHWCalenderModule insertCalendar " + EVENT), 4, "Write failed");
    }

    @Test
    public void eventGoesToTheCalendarTheProviderLists() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The listed calendar id is 5, and the event insert returns its URI with id 9 appended.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new Rows("5") {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return ContentUris.withAppendedId(uri, 9);
            }
        });

        assertState(answer("RenrarexHWCalenderModule insertCalendar " + EVENT), 0, "Write successful");
        assertEquals(5, (long) inserts().get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
    }

    private ShortcutInfo pinned() {
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        return pinned.get(0);
    }

    private static int iconOf(ShortcutInfo shortcut) {
        // ShortcutInfo.getIcon is not public API, so it is called by reflection; the icon's
        // resource id shows which drawable was chosen.
        return ((Icon) ReflectionHelpers.callInstanceMethod(shortcut, "getIcon")).getResId();
    }

    @Test
    public void openUrlPinsAShortcutAndAnswersAfterFiveSeconds() throws Exception {
        // There is no answer by 4900 ms; the next wait of 100 ms reaches 5000 ms and brings state
        // 0.
        assertTrue(callbacks(run(SHORTCUT, "wait 4900")).isEmpty());
        assertState(answer("wait 100"), 0, "success");

        ShortcutInfo shortcut = pinned();
        assertEquals("Show", shortcut.getShortLabel().toString());
        assertEquals("https://example.com/show", shortcut.getIntent().getDataString());
        assertEquals(R.drawable.icon_kr, iconOf(shortcut));
    }

    @Test
    @Config(shadows = SilentLauncher.class)
    public void openUrlWithoutTheLaunchersConfirmationAnswersNoAuthorization() throws Exception {
        // The request is accepted but nothing is pinned, so the check after 5000 ms answers No
        // authorization.
        assertState(answer(SHORTCUT, "wait 5000"), 1, "No authorization");
    }

    @Test
    public void openUrlOnALauncherThatCannotPinAnswersError() throws Exception {
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);

        // When pinning is unsupported, the answer comes at once, without any wait line.
        assertState(answer(SHORTCUT), 1, "error");
    }

    @Test
    public void oppoLauncherPermission() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        // On OPPO, the module reads a value from the settings provider; the package name followed
        // by , 0 is refused at once.
        ShadowContentResolver.registerProviderInternal("settings", new Rows(app.getPackageName() + ", 0"));
        assertState(answer(SHORTCUT), 1, "No authorization");

        ShadowContentResolver.registerProviderInternal("settings", new Rows(app.getPackageName() + ", 1"));
        // With , 1 the shortcut is pinned and answered after the usual five seconds, and en-US
        // selects icon_en.
        assertState(answer(SHORTCUT.replace("ko-KR", "en-US"), "wait 5000"), 0, "success");
        assertEquals(R.drawable.icon_en, iconOf(pinned()));
    }

    @Test
    public void testAsyncFuncPinsItsFixedShortcut() throws Exception {
        // Only the pinned label is checked; the command's JSON argument is empty, so the label
        // comes from the module itself.
        run("RenrarexHWCalenderModule testAsyncFunc {}", "wait 5000");

        assertEquals("测试", pinned().getShortLabel().toString());
    }

    @Test
    public void openSettingsPerMaker() throws Exception {
        // Robolectric's default maker falls through to the quick-launch settings action; a printed
        // intent shows each field as name=value followed by a semicolon.
        assertPrinted(run("RenrarexHWCalenderModule openSettings"), "action=" + Settings.ACTION_QUICK_LAUNCH_SETTINGS + ";");
        ShadowBuild.setManufacturer("Xiaomi");
        // Each setManufacturer holds for the runs after it, so the order of these steps picks each
        // branch; the two vivo models open different activities.
        assertPrinted(run("RenrarexHWCalenderModule openSettings"),
                "component=com.miui.permcenter.permissions/.PermissionsEditorActivity;");
        ShadowBuild.setManufacturer("vivo");
        ShadowBuild.setModel("vivo Y85");
        assertPrinted(run("RenrarexHWCalenderModule openSettings"), "PurviewTabActivity");
        ShadowBuild.setModel("vivo Y85A");
        assertPrinted(run("RenrarexHWCalenderModule openSettings"), "SoftPermissionDetailActivity");
        ShadowBuild.setManufacturer("OPPO");
        assertPrinted(run("RenrarexHWCalenderModule openSettings"), "component=com.oppo.launcher/.shortcut.ShortcutSettingsActivity;");
    }

    @Test
    public void testSyncFuncFallsBackToTheAppDetails() throws Exception {
        // With activity checks on, Robolectric throws for an intent that no activity resolves, so
        // only the app-details intent registered below can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null)), details);

        String out = run("RenrarexHWCalenderModule testSyncFunc");
        // The module returns success, and the printed intent is the app-details action with this
        // app's package URI.
        assertPrinted(out, "return {\"code\":\"success\"}", "package:" + app.getPackageName(), "action=" + Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    @Test
    public void storeReviewRunsTheFlowOnlyAfterThePrefetch() throws Exception {
        // Before initGoogleReview, the flow does not run and nothing at all is printed.
        assertTrue(run("RenrarexHWCalenderModule storeReview").trim().isEmpty());

        // Both lines go in one run, the prefetch first and then the flow, which invokes the
        // callback with true.
        assertPrinted(run("RenrarexHWCalenderModule initGoogleReview", "RenrarexHWCalenderModule storeReview"), "UniJSCallback.invoke(true)");
    }
}
