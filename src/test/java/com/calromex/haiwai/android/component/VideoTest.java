/*
 * Drives the MKHWAliVodView component with the same command lines that UniAppHost.run reads, and
 * checks the events it prints. Each clip is a header-only MP4 written with mp4parser, with a
 * duration the test chooses. wait lines advance the looper clock, so playback progress appears as
 * position events. The helpers pull one numeric field, in print order, from every event of a given
 * name.
 */
package com.calromex.haiwai.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.host.HostTestBase;

import org.junit.Test;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VideoTest extends HostTestBase {

    /** An MP4 file that holds only its header, with the duration given. */
    private static String mp4(long durationMs) throws Exception {
        // A fresh temporary file per clip, deleted when the JVM exits.
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        MovieHeaderBox header = new MovieHeaderBox();
        header.setCreationTime(new Date());
        header.setModificationTime(new Date());
        // A timescale of 1000 makes the duration count milliseconds, so 2500 means 2.5 s.
        header.setTimescale(1000);
        header.setDuration(durationMs);
        MovieBox movie = new MovieBox();
        movie.addBox(header);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A file-type box comes first, then the movie box holding only the header, with no
            // tracks or media data.
            new FileTypeBox("isom", 512, Collections.singletonList("isom")).getBox(out.getChannel());
            movie.getBox(out.getChannel());
        }
        return file.getPath();
    }

    /**
     * Collects key as a Long from each event detail, in print order. A detail without the key adds
     * null.
     */
    private static List<Long> values(String out, String event, String key) {
        List<Long> values = new ArrayList<>();
        for (JSONObject detail : events(out, event)) {
            values.add(detail.getLong(key));
        }
        return values;
    }

    private static List<Long> playerEvents(String out) {
        return values(out, "onPlayerEvent", "eventType");
    }

    private static List<Long> positions(String out) {
        return values(out, "onCurrentPositionUpdate", "position");
    }

    private static List<Long> states(String out) {
        return values(out, "onPlayerStatusChanged", "state");
    }

    @Test
    public void playsAUrlWithItsEvents() throws Exception {
        String out = run("MKHWAliVodView autoplay true", "MKHWAliVodView cache true",
                "MKHWAliVodView url \"" + mp4(2500) + "\"", "wait 3000");

        // Over a 3000 ms wait on a 2500 ms clip, positions arrive at 1000 and 2000 and then at the
        // 2500 end. The third onPlayerEvent carries the clip's duration.
        assertEquals(List.of(4L, 5L, 0L, 5L, 1L, 2L, 3L), playerEvents(out));
        assertEquals(2500, (long) events(out, "onPlayerEvent").get(2).getLong("duration"));
        assertEquals(List.of(1000L, 2000L, 2500L), positions(out));
        assertEquals(List.of(2500L, 2500L, 2500L), values(out, "onCurrentPositionUpdate", "duration"));
        assertEquals(List.of(1L, 2L, 3L, 6L), states(out));
    }

    @Test
    public void loopsInsteadOfCompleting() throws Exception {
        String out = run("MKHWAliVodView autoplay true", "MKHWAliVodView loop true",
                "MKHWAliVodView url \"" + mp4(2000) + "\"", "wait 3000");

        assertTrue(playerEvents(out).contains(7L));
        assertFalse(playerEvents(out).contains(3L));
        // On a 2000 ms clip, the third update is 1000, because playback wraps at the end instead
        // of completing.
        assertEquals(List.of(1000L, 2000L, 1000L), positions(out));
    }

    @Test
    public void urlWithoutAutoplayOrCacheOnlyPrepares() throws Exception {
        // Without autoplay, nothing plays during the wait; only the first three event codes and
        // two states are printed.
        String out = run("MKHWAliVodView cache false", "MKHWAliVodView url \"" + mp4(2000) + "\"", "wait 2000");

        assertEquals(List.of(4L, 5L, 0L), playerEvents(out));
        assertEquals(List.of(1L, 2L), states(out));
    }

    @Test
    public void playlistDurationAndNoLocalCacheForM3u8() throws Exception {
        File playlist = File.createTempFile("clip", ".m3u8");
        playlist.deleteOnExit();
        // The EXTINF durations, 2.5 s plus 1.0 s, make the expected 3500 ms.
        java.nio.file.Files.writeString(playlist.toPath(), "#EXTM3U\n#EXTINF:2.5,\na.ts\n#EXTINF:1.0,\nb.ts\n");

        String out = run("MKHWAliVodView cache true", "MKHWAliVodView url \"" + playlist.toURI() + "\"");

        assertEquals(List.of(4L, 5L, 0L), playerEvents(out));
        assertEquals(3500, (long) events(out, "onPlayerEvent").get(2).getLong("duration"));
    }

    @Test
    public void controls() throws Exception {
        // Later lines reuse the same component, now loaded with a 10000 ms clip.
        run("MKHWAliVodView url \"" + mp4(10000) + "\"");

        assertEquals(List.of(3L), states(run("MKHWAliVodView play")));
        // At rate 2, a 1000 ms wait moves the position from 0 to 2000.
        assertEquals(List.of(2000L), positions(run("MKHWAliVodView setRout {\"rout\":2}", "wait 1000")));
        // After seeking to 5000, one more second at rate 2 gives 5000 + 2 × 1000 = 7000.
        assertEquals(List.of(7000L), positions(run("MKHWAliVodView seekTo {\"seekTime\":5000}", "wait 1000")));
        String paused = run("MKHWAliVodView pausePlay", "wait 3000");
        assertEquals(List.of(4L), states(paused));
        // No position updates while paused, even across 3000 ms.
        assertTrue(positions(paused).isEmpty());
        assertEquals(List.of(5L), states(run("MKHWAliVodView stopPlay")));
        assertPrinted(run("MKHWAliVodView getDuration"), "return 10000");
        assertEquals(List.of(4L, 5L, 0L, 5L), playerEvents(run("MKHWAliVodView reload")));
        assertEquals(List.of(3L), states(run("MKHWAliVodView play")));
        assertEquals(List.of(5L), states(run("MKHWAliVodView clearTel")));
    }

    @Test
    public void nativeLogGoesToTheConsole() throws Exception {
        run("MKHWAliVodView enableNativeLog");
        ShadowLog.clear();
        run("MKHWAliVodView url \"" + mp4(2000) + "\"");

        assertTrue(ShadowLog.getLogsForTag("AliPlayer").stream().anyMatch(log -> log.msg.equals("state 2")));
    }

    @Test
    public void setTrackSwitchesSourcesAndResumes() throws Exception {
        String hud = mp4(8000);
        // Track 0 plays the url clip (6000 ms) and hudUrl holds the 8000 ms clip. After the 2000
        // ms wait, the position is 2000.
        run("MKHWAliVodView autoplay true", "MKHWAliVodView track 0", "MKHWAliVodView url \"" + mp4(6000) + "\"",
                "MKHWAliVodView hudUrl \"" + hud + "\"", "wait 2000");

        String out = run("MKHWAliVodView setTrack {\"trackType\":1}", "wait 1000");
        // Switching tracks keeps the position, 2000 + 1000 = 3000, without event code 0, and the
        // duration becomes the other clip's. Switching back continues to 4000 with the 6000
        // duration.
        assertFalse(playerEvents(out).contains(0L));
        assertEquals(List.of(3000L), positions(out));
        assertPrinted(run("MKHWAliVodView getDuration"), "return 8000");

        assertEquals(List.of(4000L), positions(run("MKHWAliVodView setTrack {\"trackType\":0}", "wait 1000")));
        assertPrinted(run("MKHWAliVodView getDuration"), "return 6000");
    }

    @Test
    public void reLoadPlaysAnotherSource() throws Exception {
        run("MKHWAliVodView url \"" + mp4(6000) + "\"");

        String out = run("MKHWAliVodView reLoad \"" + mp4(4000) + "\"");
        // The third onPlayerEvent reports the new clip's 4000, not the previous 6000.
        assertEquals(4000, (long) events(out, "onPlayerEvent").get(2).getLong("duration"));
    }

    @Test
    public void unreadableSourceGivesOnError() throws Exception {
        // A path with no file behind it yields error code 4001, a message naming the path, and no
        // event code 0.
        String out = run("MKHWAliVodView url \"/no/such/clip.mp4\"");

        JSONObject error = events(out, "onError").get(0);
        assertEquals(4001, (int) error.getInteger("code"));
        assertTrue(error.getString("message").contains("/no/such/clip.mp4"));
        assertFalse(playerEvents(out).contains(0L));
    }

    @Test
    public void activityPauseAndDestroy() throws Exception {
        run("MKHWAliVodView autoplay true", "MKHWAliVodView url \"" + mp4(10000) + "\"");

        assertEquals(List.of(4L), states(run("MKHWAliVodView onActivityPause")));
        // After onActivityDestroy, a play and a 2000 ms wait print no state and no position.
        String destroyed = run("MKHWAliVodView onActivityDestroy", "MKHWAliVodView play", "wait 2000");
        assertTrue(states(destroyed).isEmpty());
        assertTrue(positions(destroyed).isEmpty());
    }

    @Test
    public void destoryComponentReleasesThePlayer() throws Exception {
        run("MKHWAliVodView autoplay true", "MKHWAliVodView url \"" + mp4(10000) + "\"");

        // After destoryComponent, a later play and wait print no positions.
        String destroyed = run("MKHWAliVodView destoryComponent", "wait 2000", "MKHWAliVodView play", "wait 2000");
        assertTrue(positions(destroyed).isEmpty());
    }
}
