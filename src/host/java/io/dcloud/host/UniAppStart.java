/*
 * Stand-in for the uni-app runtime (DCloud SDK): the start. The README's command runs it as
 *   mvn -q test -Dtest=UniAppStart -Dcalls=FILE [-Dextras='{"extraData":"..."}']
 * It launches the app with those launch extras and runs each line of the calls file.
 */
package io.dcloud.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UniAppStart {

    @Test
    public void start() throws Exception {
        UniAppHost host = UniAppHost.launch(System.getProperty("extras"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            host.run(line);
        }
    }
}
