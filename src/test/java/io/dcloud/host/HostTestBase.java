package io.dcloud.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Launches the app through the start's host, and reads what the host printed. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected UniAppHost host;

    @Before
    public void launchApp() throws Exception {
        host = UniAppHost.launch(null);
    }

    /** Runs the lines and gives all they printed, one line each. */
    protected String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            for (String printed : host.run(line)) {
                out.append(printed).append('\n');
            }
        }
        return out.toString();
    }

    /** The JSON that each printed line starting with prefix carries after it. */
    protected static List<JSONObject> json(String out, String prefix) {
        List<JSONObject> found = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith(prefix)) {
                String rest = line.substring(prefix.length());
                found.add(JSON.parseObject(rest.endsWith(")") ? rest.substring(0, rest.length() - 1) : rest));
            }
        }
        return found;
    }

    /** The objects the JS callbacks were invoked with. */
    protected static List<JSONObject> callbacks(String out) {
        return json(out, "UniJSCallback.invoke(");
    }

    /** Runs the lines, and gives the one object that a JS callback was invoked with. */
    protected JSONObject answer(String... lines) throws Exception {
        String out = run(lines);
        List<JSONObject> answers = callbacks(out);
        assertEquals(out, 1, answers.size());
        return answers.get(0);
    }

    /** The detail of each event of that name. */
    protected static List<JSONObject> events(String out, String name) {
        List<JSONObject> details = new ArrayList<>();
        for (JSONObject event : json(out, "event " + name + " ")) {
            details.add(event.getJSONObject("detail"));
        }
        return details;
    }

    protected static void assertPrinted(String out, String... expected) {
        for (String line : expected) {
            assertTrue("expected «" + line + "» in:\n" + out, out.contains(line));
        }
    }
}
