/*
 * uni-app native module whose JS methods pin a home-screen shortcut to a URL, add a calendar
 * event, run the Play in-app review flow and open permission settings. Each async call first
 * stores its callback and options in fields, so a later step (the permission answer, or the 5 s
 * shortcut check) answers whichever caller stored them last. Calendar writes go through
 * CalendarReminderUtils once WRITE_CALENDAR is granted. Review requires initGoogleReview to have
 * completed before storeReview does anything. Results reach JS as a JSON object with "state" and
 * "errorMsg".
 */
package com.renrarex.calendarreminder;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RenrarexHWCalenderModule extends UniModule {

    private static String TAG = "MKHWAndroidUniappModule";

    /**
     * Filled by initGoogleReview; reviewInfo stays null until that request succeeds, and while
     * either is null storeReview neither launches the flow nor invokes its callback.
     */
    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    /**
     * Request code that onRequestPermissionsResult matches to route the calendar permission answer
     * back to the saved event options.
     */
    private static int REQUSET_CALENDAR_CODE = 4813;
    private static int REQUSET_INSTALL_SHORTCUT_CODE = 4814;
    /**
     * Callbacks and options of the latest insertCalendar and openURL calls; each new call replaces
     * them, and the deferred steps read whatever is stored when they run.
     */
    private UniJSCallback calendarCallback;
    private UniJSCallback shortcutCallback;
    private JSONObject calendarJsonObject;
    private JSONObject shortcutJsonObject;
    /**
     * Reset to false by shortcut() and set true by broadcastReceiver when the launcher's pin
     * confirmation arrives; the delayed check reads it. Being a boxed Boolean, it is null until
     * shortcut() first runs.
     */
    private Boolean isCreatShortcutSuccess;



/**
 * Ignores its arguments apart from logging and pins a fixed test shortcut through openURL with a
 * callback that only logs, so nothing is sent back to JS. icon_name is not read by shortcut();
 * with no language key the icon_en drawable is used.
 */
@UniJSMethod(uiThread = true)
public void testAsyncFunc(JSONObject options, UniJSCallback callback) throws Exception {
    Log.e(TAG, "testAsyncFunc--"+options);

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("url", "https://www.baidu.com");
    jsonObject.put("icon_name", "icon");
    jsonObject.put("name", "测试");

    openURL(jsonObject, new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            Log.e(TAG, "testAsyncFunc-invoke-"+data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            Log.e(TAG, "testAsyncFunc-invokeAndKeepAlive-"+data);
        }
    });
}


    /**
     * Opens the settings screen through openSettings and then returns {code: "success"} at once,
     * without any result from that screen.
     */
    @UniJSMethod
    public JSONObject testSyncFunc() {
        openSettings();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", "success");

        return jsonObject;
    }

    /**
     * Creates the ReviewManager and requests a ReviewInfo asynchronously; a successful result is
     * cached in reviewInfo for storeReview, and a failed one leaves the field as it was.
     */
    @UniJSMethod(uiThread = true)
    public void initGoogleReview() {
        Log.e(TAG, "initGoogleReview--");
        manager = ReviewManagerFactory.create(mUniSDKInstance.getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                Log.e(TAG, "===onComplete==="+task.isSuccessful());
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void storeReview(UniJSCallback callback) {
        Log.e(TAG, "storeReview--");
        Context context = mUniSDKInstance.getContext();
        if(manager != null && reviewInfo != null){
            // launchReviewFlow needs an Activity to show its dialog, so the module's context must
            // be one. The callback gets only the task's success flag.
            Task<Void> flow = manager.launchReviewFlow((Activity)context , reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown.
                    Log.i(TAG, "===storeReview=onComplete===");
                    if(callback != null){
                        callback.invoke(task.isSuccessful());
                    }
                }
            });
        }
    }






    /**
     * Expects "url", "name" and an optional "language" in json. The options are saved before the
     * permission check because shortcut() reads them from the field. Without launcher permission
     * the caller gets state 1 and nothing is pinned.
     */
    @UniJSMethod(uiThread = true)
    public void openURL(JSONObject json, UniJSCallback callback) throws Exception {
        Log.e(TAG, "openURL--");
        shortcutCallback = callback;
        shortcutJsonObject = json;
        if(requestShortcutPermission()){
            shortcut();
        }else if(shortcutCallback != null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", 1);
            jsonObject.put("errorMsg", "No authorization");
            shortcutCallback.invoke(jsonObject);
        }
    }

    /**
     * Tries a maker-specific permission screen for three manufacturers, chosen by exact match on
     * Build.MANUFACTURER, and the quick-launch settings screen on every other device. If starting
     * one of these throws, for example because that component is absent, it falls back to this
     * app's details page in system settings.
     */
    @UniJSMethod(uiThread = true)
    public void openSettings() {
        Log.e(TAG, "openSettings--");

        Context context = mUniSDKInstance.getContext();

        //启动手机内的应用权限设置界面
        try {
            //小米、oppo、vivo三大厂商的机型,单独处理
            if (Build.MANUFACTURER.equals("Xiaomi")) {//这个是小米
                Intent intentXM = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentNameXM = new ComponentName("com.miui.permcenter.permissions", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intentXM.setComponent(componentNameXM);
                intentXM.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intentXM);
            } else if (Build.MANUFACTURER.equals("vivo")) {//这个是vivo
                // && binds tighter than ||, so the test reads (model contains Y85 but not Y85A) or
                // Y53L or Y67A; those models get the tabbed permission screen opened on tab "1",
                // the rest the detail screen.
                if (Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A") ||
                    Build.MODEL.contains("vivo Y53L") ||
                    Build.MODEL.contains("vivo Y67A")){

                    Intent intentVivo = new Intent();
                    intentVivo.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                    intentVivo.putExtra("packagename", context.getPackageName());
                    intentVivo.putExtra("tabId", "1");
                    context.startActivity(intentVivo);
                }else {
                    Intent intentVivo = new Intent();
                    intentVivo.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    intentVivo.setAction("secure.intent.action.softPermissionDetail");
                    intentVivo.putExtra("packagename", context.getPackageName());
                    context.startActivity(intentVivo);
                }
            } else if (Build.MANUFACTURER.equals("OPPO")) {//这个是oppo
                Intent intentOPPO = new Intent();
                intentOPPO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentOPPO.setComponent(ComponentName.unflattenFromString("com.oppo.launcher/.shortcut.ShortcutSettingsActivity"));
                intentOPPO.putExtra("app_package", context.getPackageName());
                intentOPPO.putExtra("app_uid", context.getApplicationInfo().uid);
                intentOPPO.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                context.startActivity(intentOPPO);
            }  else {
                context.startActivity(new Intent(Settings.ACTION_QUICK_LAUNCH_SETTINGS));
            }
        } catch (Exception e) {//失败时跳转到设置》应用》应用详情界面
            Intent intentSys = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uriSys = Uri.fromParts("package", context.getPackageName(), null);
            intentSys.setData(uriSys);
            context.startActivity(intentSys);
        }
    }

    /**
     * Must run after openURL has stored shortcutJsonObject. language "ko-KR" picks the icon_kr
     * drawable; any other value, a missing key included, gives icon_en. The icon id comes from
     * getDrawable, so a missing drawable yields id 0.
     */
    public void shortcut(){
        Log.e(TAG,"shortcut--");
        isCreatShortcutSuccess = false;
        Context context = mUniSDKInstance.getContext();
        String url = shortcutJsonObject.getString("url");
        String iconName = "icon_en";
        if("ko-KR".equals(shortcutJsonObject.getString("language"))){
            iconName = "icon_kr";
        }
        String name = shortcutJsonObject.getString("name");
        // API 26+ pins the shortcut through ShortcutManager and waits for the launcher's
        // confirmation, or answers state 1 "error" when the launcher cannot pin one. Older versions
        // send the INSTALL_SHORTCUT broadcast and report success straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    //仅在支持pinShortcut时创建
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        String action = Intent.ACTION_VIEW;
                        Intent intent = new Intent(action, Uri.parse(url));
                        // Every request uses the fixed id "webShortcut". Tapping the shortcut
                        // fires ACTION_VIEW on the URL, so whichever app handles that URI opens
                        // it.
                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "webShortcut")
                                .setShortLabel(name)
                                .setIcon(Icon.createWithResource(context, getDrawable(context, iconName)))
                                .setIntent(intent)
                                .build();

                        // The system sends the PendingIntent made from this result intent only
                        // when the user confirms the pin. Giving it the ACTION_VIEW action lets
                        // the IntentFilter below match it.
                        Intent shortcutInfoIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);
                        shortcutInfoIntent.setAction(action);

                        //创建PendingIntent
                        PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, shortcutInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Log.e(TAG,"openURL-Exception-"+shortcutInfoIntent.getAction());
                        //创建intentFilter
                        IntentFilter intentFilter = new IntentFilter(shortcutInfoIntent.getAction());
                        //创建广播监听
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Registered before requestPinShortcut so a quick confirmation cannot
                            // arrive ahead of the receiver; the filter matches only the action set
                            // above.
                            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                        }else{
                            context.registerReceiver(broadcastReceiver, intentFilter);
                        }

                        //发起添加快捷方式的请求
                        shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());
                        //延迟检测是否已收到添加成功的广播
                        Handler handler = new Handler();
                        // new Handler() binds to the calling thread's Looper, which is the UI
                        // thread via openURL. After 5000 ms this stops listening, then reports
                        // state 0 if the confirmation has arrived and state 1 otherwise. A later
                        // confirmation is not reported.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    context.unregisterReceiver(broadcastReceiver);
                                } catch (IllegalArgumentException e) {
                                    // An earlier request's check already unregistered it.
                                }
                                // Whichever callback is stored when the check runs receives the
                                // result, with state 0 "success" only if the flag was set within
                                // the 5 s.
                                if(shortcutCallback != null){
                                    if(isCreatShortcutSuccess == false){
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("state", 1);
                                        jsonObject.put("errorMsg", "No authorization");
                                        shortcutCallback.invoke(jsonObject);
                                    }else{
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("state", 0);
                                        jsonObject.put("errorMsg", "success");
                                        shortcutCallback.invoke(jsonObject);
                                    }
                                }
                            }
                        }, 5000);
                    } else {
                        // No receiver has been registered on either unsupported path, so the catch
                        // below answers at once instead of after 5 s.
                        throw new UnsupportedOperationException("The launcher cannot pin shortcuts");
                    }
                } else {
                    throw new UnsupportedOperationException("No ShortcutManager");
                }
            } catch (Exception e) {
                Log.e(TAG,"openURL-Exception-"+e);
                if(shortcutCallback != null){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("state", 1);
                    jsonObject.put("errorMsg", "error");
                    shortcutCallback.invoke(jsonObject);
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, getDrawable(context, iconName)));
            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // The "duplicate" extra set to false asks the launcher not to add a second copy. No
            // confirmation comes back on this path, so state 0 only means the broadcast was sent.
            shortcut.putExtra("duplicate", false);//禁止重复快捷方式
            context.sendBroadcast(shortcut);
            if(shortcutCallback != null){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 0);
                jsonObject.put("errorMsg", "success");
                shortcutCallback.invoke(jsonObject);
            }
        }
    }

    /**
     * Shared by every pin request; any non-null broadcast with the registered action counts as
     * confirmation. It only sets the flag, and the delayed check does the reporting.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"openURL-onReceive-");
            if(intent != null) {
                isCreatShortcutSuccess = true;
            }
        }
    };

    /**
     * Looks up a drawable by resource name in this app's package at run time; getIdentifier
     * returns 0 when no drawable has that name.
     */
    public static int getDrawable(Context context, String filename) {
        return context.getResources().getIdentifier(filename,"drawable", context.getPackageName());
    }

    /**
     * 检查快捷方式权限
     */
    private boolean requestShortcutPermission() throws Exception {
        // Devices whose Build.MANUFACTURER is exactly "OPPO" are checked against the launcher's
        // shortcut permission setting; every other device returns true without a check. Each row's
        // value is searched for "<package>, 1" (allowed, true) or "<package>, 0" (denied, false),
        // and the first row containing either decides. No resolver, no cursor, no matching row or
        // any exception gives false.
        Log.e(TAG,"requestShortcutPermission--");
        Context context = mUniSDKInstance.getContext();

        if(Build.MANUFACTURER.equals("OPPO")){
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.e(TAG, "contentResolver is null");
                return false;
            }
            Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                Log.e(TAG, "cursor is null (Uri : " + uri + ")");
                return false;
            }
            try {
                String pkg = context.getApplicationContext().getPackageName();
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    Log.e(TAG, "permission value is " + value);
                    if (TextUtils.isEmpty(value))
                        continue;
                    if (value.contains(pkg + ", 1"))
                        return true;
                    if (value.contains(pkg + ", 0"))
                        return false;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return false;
        }

        return true;
    }


    /**
     * 添加日历事件
     */
    @UniJSMethod(uiThread = true)
    public void insertCalendar(JSONObject json, UniJSCallback callback) {
        // Options and callback are saved first because, when WRITE_CALENDAR is missing,
        // requestPermission only starts the system prompt and returns false;
        // onRequestPermissionsResult then continues with the saved calendarJsonObject. With the
        // permission already granted, the event is written right away.
        Log.e(TAG, "insertCalendar--");
        calendarCallback = callback;
        calendarJsonObject = json;
        //调用方法添加事件
        if(requestPermission()){
            Log.e(TAG, "insertCalendarEvent--");
            insertCalendarEvent(calendarJsonObject);
        }
    }

    /**
     * Maps CalendarReminderUtils outcomes to JS results: state 0 on success, 4 when the provider
     * stored no row, 3 on an exception. State 3 is also used below for missing keys, so the two
     * cases differ only in errorMsg.
     */
    private void insertCalendarEvent(JSONObject json){
        //调用方法添加事件
        Context context = mUniSDKInstance.getContext();
        // Only the presence of all six keys is checked here. startTime and endTime are parsed
        // later with the yyyy-MM-dd HH:mm:ss pattern, and minutes is the reminder lead time in
        // minutes.
        if(json.containsKey("title")
                && json.containsKey("description")
                && json.containsKey("startTime")
                && json.containsKey("endTime")
                && json.containsKey("hasAlarm")
                && json.containsKey("minutes")){
            CalendarReminderUtils.addCalendarEvent(context, json.getString("title"), json.getString("description"), json.getString("startTime"), json.getString("endTime"), json.getBoolean("hasAlarm"), json.getInteger("minutes"), new OnCalendarWriteListener() {
                @Override
                public void calendarWriteSuccess() {
                    if(calendarCallback != null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("state", 0);
                        jsonObject.put("errorMsg", "Write successful");
                        calendarCallback.invoke(jsonObject);
                    }
                }

                @Override
                public void calendarWriteFail(int state) {
                    if(calendarCallback != null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("state", state);
                        jsonObject.put("errorMsg", "Write failed");
                        calendarCallback.invoke(jsonObject);
                    }
                }
            });
        }else if(calendarCallback != null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", 3);
            jsonObject.put("errorMsg", "Params error");
            calendarCallback.invoke(jsonObject);
        }
    }



    /**
     * Returns true only when WRITE_CALENDAR is already granted. Otherwise it starts the runtime
     * prompt with REQUSET_CALENDAR_CODE and returns false at once, leaving the rest to
     * onRequestPermissionsResult. The cast requires the module's context to be an Activity.
     */
    private boolean requestPermission() {
        Context context = mUniSDKInstance.getContext();
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            //请求添加日历事件权限
            ActivityCompat.requestPermissions((Activity) context , new String[] {Manifest.permission.WRITE_CALENDAR} , REQUSET_CALENDAR_CODE);
            return false;
        }else{
            return true;
        }
    }

    /**
     * 监听权限申请回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the calendar request code is handled. grantResults[0] is the answer for the single
        // permission requested; an empty array, which the platform delivers when the prompt is
        // interrupted, counts as refusal and gives state 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult--");
        if(requestCode == REQUSET_CALENDAR_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                insertCalendarEvent(calendarJsonObject);
            }else if(calendarCallback != null){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 1);
                jsonObject.put("errorMsg", "No authorization");
                calendarCallback.invoke(jsonObject);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void gotoNativePage() {}

}
