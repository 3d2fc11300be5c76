/*
 * Stand-in for the uni-app runtime (DCloud SDK): the host's part. It launches the app under
 * Robolectric as Android does, waits for the uni-app entry activity, then creates the plug-ins
 * registered in dcloud_uniplugins.json and calls them as uni-app's JavaScript does, with JSON
 * arguments. It prints what comes back: return values, callbacks, component events and the
 * activities that a call started.
 */
package io.dcloud.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calromex.haiwai.android.module.MKSharedPreferencesUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one launched app for a run of calls. launch must come first, since it sets activity and
 * fills the registry that run, plugin and call read. Plug-ins created by one line stay in plugins,
 * so later lines reach the same instance and its state. Every printed line is appended to out.
 */
public class UniAppHost {

    /** The app's own packages, whose classes a line may call by their full name; the stand-ins' are not among them. */
    private static final List<String> APP_PACKAGES = List.of("com.renrarex.", "com.calromex.");

    /** Everything printed, in order. */
    public final List<String> out = new ArrayList<>();
    /**
     * The activity the launch screen handed off to. It is the Context given to plug-ins and calls,
     * the parent of component views, and the holder of intents and permission requests.
     */
    public Activity activity;
    /**
     * Milliseconds from starting the launch screen until it started the next activity. Because
     * launch polls in 10 ms steps, the value is accurate only to about one step.
     */
    public long handOffMillis;
    /**
     * Plug-in name to class name, read from dcloud_uniplugins.json at launch. A name listed twice
     * keeps the later class.
     */
    private final Map<String, String> registry = new LinkedHashMap<>();
    /**
     * Plug-ins created so far, by name. plugin fills it lazily, and answerPermission walks it in
     * creation order.
     */
    private final Map<String, Object> plugins = new LinkedHashMap<>();

    /** Starts the app from its launcher intent, with the extras given as a JSON object. */
    public static UniAppHost launch(String extrasJson) throws Exception {
        UniAppHost host = new UniAppHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null or empty string counts as no extras. Each value is put as its String.valueOf
        // form, so {"n":5} reaches the activity as the string "5" and a nested object as its JSON
        // text.
        JSONObject extras = JSON.parseObject(extrasJson == null || extrasJson.isEmpty() ? "{}" : extrasJson);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            launch.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
        }
        // The clock starts before the launch screen is created, so the hand-off time includes the
        // launch screen's own start-up.
        long startedAt = System.nanoTime();
        Activity splash = start(launch);
        host.print("launched " + splash.getClass().getName() + " " + launch.toUri(0));
        Intent next = null;
        // Polls in real time, every 10 ms for at most 10 s (10_000_000_000 ns). Each pass runs the
        // main looper's pending tasks, then takes the first activity started since the last check.
        while (next == null && System.nanoTime() - startedAt < 10_000_000_000L) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the launch screen started no activity");
        }
        // Nanoseconds to milliseconds, truncated; e.g. 1_234_567_890 ns gives 1234 ms.
        host.handOffMillis = (System.nanoTime() - startedAt) / 1_000_000;
        // The String default makes MKSharedPreferencesUtil read the key as a string, so an absent
        // value prints as the empty string.
        host.print("stored MK_FIREBASE_MSG_INFO = " + MKSharedPreferencesUtil.getParam(app, "MK_FIREBASE_MSG_INFO", ""));
        host.print("started " + next.getComponent().getClassName() + " after " + host.handOffMillis + " ms"
                + (splash.isFinishing() ? "; launch screen finished" : ""));
        // The shadow only records a started intent and does not run it, so the host creates and
        // resumes that activity itself.
        host.activity = start(next);
        // Each entry in each nativePlugins group's plugins array maps its name to its class.
        // Without this asset file, launch fails with an IOException.
        try (InputStream in = host.activity.getAssets().open("dcloud_uniplugins.json")) {
            for (Object group : JSON.parseObject(new String(in.readAllBytes())).getJSONArray("nativePlugins")) {
                for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                    host.registry.put(((JSONObject) plugin).getString("name"), ((JSONObject) plugin).getString("class"));
                }
            }
        }
        return host;
    }

    /** Creates, starts and resumes the activity that the intent names, as Android does. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached before any plug-in adds its own.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs one line of a calls file. */
    public List<String> run(String line) throws Exception {
        List<String> answer = new ArrayList<>();
        line = line.trim();
        // Blank lines and lines starting with # print nothing and return an empty answer.
        if (line.isEmpty() || line.startsWith("#")) {
            return answer;
        }
        // Marks where this line's output begins, so the answer can be cut from out afterwards.
        int first = out.size();
        print("> " + line);
        // At most three words, and the third keeps its spaces. For example, in NaverSDKLogin
        // initNaverSDKKT "id" "secret" "name", the third word holds all three quoted strings.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            // wait N advances the main looper's clock by N ms, running each task that falls due
            // along the way.
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            // permission grant|deny NAME. Any word other than grant denies.
            case "permission":
                answerPermission(words[1].equals("grant"), words[2]);
                break;
            // intent URI replaces the activity's intent with a VIEW intent for that URI, so code
            // that later reads getIntent sees it.
            case "intent":
                activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                break;
            // Any other line has the form NAME METHOD [JSON values].
            default:
                call(words[0], words[1], words.length > 2 ? words[2] : "");
        }
        // Runs the tasks the command queued, then prints each activity started meanwhile as its
        // intent URI. The loop drains the shadow's list, so a later line does not report them
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            print("started activity " + started.toUri(0));
        }
        // first + 1 skips the echoed "> line". For example, with out at size 5, the echo lands at
        // index 5; if only "return 3" is printed after it, at index 6, the answer is just that
        // string.
        answer.addAll(out.subList(first + 1, out.size()));
        return answer;
    }

    /** The plug-in registered under name, created on first use as the runtime does. */
    public Object plugin(String name) throws Exception {
        Object plugin = plugins.get(name);
        if (plugin == null) {
            Class<?> type = Class.forName(registry.get(name));
            // Each plug-in gets its own instance, whose events print as "event NAME JSON".
            UniSDKInstance instance = new UniSDKInstance(activity, (event, params) -> print("event " + event + " " + JSON.toJSONString(params)));
            // Components are built through the (instance, parent, data) constructor with a null
            // parent and null data. Their host view is then added full-size to the activity, so it
            // is laid out like a page view.
            if (UniComponent.class.isAssignableFrom(type)) {
                UniComponent<?> component = (UniComponent<?>) type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, null);
                activity.addContentView(component.getHostView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                plugin = component;
            } else {
                // Modules need a public no-argument constructor. The instance field is set after
                // construction, so the constructor cannot use it yet.
                UniModule module = (UniModule) type.getConstructor().newInstance();
                module.mUniSDKInstance = instance;
                plugin = module;
            }
            plugins.put(name, plugin);
        }
        return plugin;
    }

    /**
     * Parses the JSON part into values and picks the object to call. It then invokes the first
     * method from candidates that the values fit and prints the return value unless the method is
     * void.
     */
    private void call(String name, String methodName, String json) throws Exception {
        List<Object> values = new ArrayList<>();
        // Reads consecutive JSON values until the end of the text. So "a" "b" 3 gives three
        // values, {"rout":2} gives one JSONObject, and an empty string gives none.
        DefaultJSONParser parser = new DefaultJSONParser(json);
        while (parser.lexer.token() != JSONToken.EOF) {
            values.add(parser.parse());
        }
        Object target = null;
        Class<?> type;
        // A registered plug-in name takes precedence over a class name.
        if (registry.containsKey(name)) {
            target = plugin(name);
            type = target.getClass();
        } else if (APP_PACKAGES.stream().noneMatch(name::startsWith)) {
            print(name + " is neither a registered plug-in nor a class of the app");
            return;
        } else {
            type = Class.forName(name);
            try {
                // A class with a public static INSTANCE field is called on that object. Without
                // one, target stays null and only static methods can be invoked.
                target = type.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException staticMethods) {
                // a class's static methods
            }
        }
        // The first pass searches the target's class. A component gets a second pass on its host
        // view, so a line can reach a view method the component lacks. Anything else stops after
        // one pass.
        for (int pass = 0; pass < 2; pass++) {
            for (Method method : candidates(type, methodName)) {
                Object[] args = arguments(method, values);
                if (args != null) {
                    // The first candidate that fits wins, even if a later one would also fit.
                    // Exceptions thrown by the method come out of invoke wrapped and end the run.
                    Object result = method.invoke(target, args);
                    if (method.getReturnType() != void.class) {
                        print("return " + JSON.toJSONString(result));
                    }
                    return;
                }
            }
            if (!(target instanceof UniComponent)) {
                break;
            }
            // Not the component's: its host view's own method.
            target = ((UniComponent<?>) target).getHostView();
            type = target.getClass();
        }
        // Reached when neither pass found a method whose parameters the values fit.
        throw new NoSuchMethodException(name + " has no " + methodName + " that takes " + values);
    }

    /** Attribute setters by their name first, then JS methods, then any other method of that name. */
    private static List<Method> candidates(Class<?> type, String name) {
        // Each rank scans every public method, inherited ones included, and no method matches more
        // than one rank. Rank 0 takes @UniComponentProp methods whose prop name is the word,
        // whatever their Java name. Rank 1 takes same-named @UniJSMethod methods, and rank 2 takes
        // the remaining same-named ones. Within a rank, the order is whatever getMethods returns.
        List<Method> found = new ArrayList<>();
        for (int rank = 0; rank < 3; rank++) {
            for (Method method : type.getMethods()) {
                UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                boolean js = method.isAnnotationPresent(UniJSMethod.class);
                if (rank == 0 ? prop != null && prop.name().equals(name)
                        : method.getName().equals(name) && prop == null && js == (rank == 1)) {
                    found.add(method);
                }
            }
        }
        return found;
    }

    /** The arguments for method, or null when the JSON values don't fit it. */
    private Object[] arguments(Method method, List<Object> values) {
        // Fills parameters left to right. Only parameters that are neither a Context nor a
        // non-java interface consume JSON values, and they consume them in order.
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            // Any Context parameter gets the host activity, whatever the JSON holds.
            if (Context.class.isAssignableFrom(types[i])) {
                args[i] = activity;
            } else if (types[i].isInterface() && !types[i].getName().startsWith("java.")) {
                args[i] = listener(types[i]);
            } else if (next < values.size()) {
                try {
                    // fastjson converts the value to the parameter type. A conversion it rejects
                    // means this method does not fit, and the next candidate is tried.
                    args[i] = TypeUtils.cast(values.get(next++), types[i], ParserConfig.getGlobalInstance());
                } catch (RuntimeException doesNotFit) {
                    return null;
                }
                // A JSON null cannot fill a primitive, so the method is skipped rather than
                // failing inside invoke.
                if (args[i] == null && types[i].isPrimitive()) {
                    return null;
                }
            } else {
                // There are fewer values than value parameters, so the method does not fit.
                return null;
            }
        }
        // Leftover values also rule the method out. For (Context, String, Listener), the values
        // ["abc"] fit, but ["a", "b"] leave one unused and give null.
        return next == values.size() ? args : null;
    }

    /** A callback or listener that prints each call with its arguments. */
    private Object listener(Class<?> type) {
        // toString, hashCode and equals are answered without printing, so the proxy can be
        // compared, hashed and logged. Every other call prints a line like
        // OnKakaoLoginListener.onLoginSuccess("access-k", "id-k", "refresh-k") and answers null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString":
                    return type.getSimpleName();
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    StringBuilder call = new StringBuilder(type.getSimpleName()).append('.').append(method.getName()).append('(');
                    // args is null for a method without parameters, which prints as e.g.
                    // OnKakaoLogoutListener.onLogoutSuccess().
                    for (int i = 0; args != null && i < args.length; i++) {
                        call.append(i > 0 ? ", " : "").append(JSON.toJSONString(args[i]));
                    }
                    print(call.append(')').toString());
                    return null;
            }
        });
    }

    /** Answers the permission dialog that the last call opened, and hands the result to the modules. */
    private void answerPermission(boolean grant, String permission) {
        // Only the most recent request is looked at, so once another request is made an earlier
        // dialog can no longer be answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !Arrays.asList(request.requestedPermissions).contains(permission)) {
            print("no dialog asks for " + permission);
            return;
        }
        if (grant) {
            // The answer is recorded app-wide, so later checkSelfPermission calls see it.
            shadowOf(activity.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permission);
        }
        // Results cover every permission in the request, each read back from checkSelfPermission.
        // Permissions not named on this line report whatever state they already had.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Delivered to each module created so far, in creation order, with the request's own code.
        // Components receive nothing.
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniModule) {
                ((UniModule) plugin).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /**
     * Each line goes to out, which run slices for its answer, and to standard output.
     */
    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }
}
