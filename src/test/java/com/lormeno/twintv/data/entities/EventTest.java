/*
 * Checks what an `Event` derives from its fields and from the clock. That covers flag bits, series
 * detection, current, past and future timing, progress, service type, restart and catch-up per
 * channel kind, duplicate events on a channel, and a recording's state around its widened window.
 * `now` and `event` supply epoch seconds and events that differ only in start, end and flags.
 */
package com.lormeno.twintv.data.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lormeno.twintv.data2.api.ServiceType;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Recording;

/** Event flags and timing, channel events and the state of a recording. */
public class EventTest {

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Every event from this helper has id "e1", which the duplicate test relies on.
     */
    static Event event(int start, int end, int flags) {
        return new Event("e1", "News", start, end, "4", 12, flags, "a1", null);
    }

    @Test
    public void flagBitsFollowTheRecordingReply() {
        // Flags (1<<5)|(1<<10)|2 = 32+1024+2 = 1058 set three bits. They yield HD, subtitles and
        // audio tracks, while Dolby, widescreen and series stay false.
        Event event = event(0, 60, (1 << 5) | (1 << 10) | 2);
        assertTrue(event.isHd());
        assertTrue(event.hasSubtitles());
        assertTrue(event.hasAudioTracks());
        assertFalse(event.hasDolby());
        assertFalse(event.isWidescreen());
        assertFalse(event.isSeries());
        // Series comes from the last constructor argument, "S01E02", not from the flags.
        assertTrue(new Event("e", "t", 0, 60, null, 0, 0, null, "S01E02").isSeries());
    }

    @Test
    public void timingAndServiceTypeFollowTheClock() {
        int now = now();
        Event running = event(now - 100, now + 100, 0);
        assertTrue(running.isCurrent());
        // 100 of 200 seconds have elapsed, so progress is 0.5. The 0.02 tolerance absorbs a clock
        // tick between `now()` and the call, since one second is 0.005.
        assertEquals(0.5f, running.getProgress(), 0.02f);
        assertSame(ServiceType.TSTV, running.getServiceType(0));
        Event past = event(now - 200, now - 100, 0);
        assertTrue(past.isPast());
        assertEquals(1f, past.getProgress(), 0f);
        // With argument 0, a running event reports TSTV and a finished one CUTV.
        assertSame(ServiceType.CUTV, past.getServiceType(0));
        Event future = event(now + 100, now + 200, 0);
        assertFalse(future.hasStarted());
        assertEquals(0f, future.getProgress(), 0f);
    }

    @Test
    public void restartAndCatchupDependOnTheChannel() {
        int now = now();
        // The restart channel sets the seventh constructor flag and the catch-up channel the
        // sixth.
        Channel restart = new Channel("c", "one", "One", null, false, false, true, false, false, null);
        Channel catchup = new Channel("c", "one", "One", null, false, true, false, false, false, null);
        assertTrue(event(now - 100, now + 100, 0).canRestartOn(restart));
        assertFalse(event(now - 100, now + 100, 0).canRestartOn(catchup));
        // a finished event plays from its start where the channel has catch-up
        assertTrue(event(now - 200, now - 100, 0).canRestartOn(catchup));
        assertFalse(event(now - 200, now - 100, 0).canRestartOn(restart));
        // A future event cannot be restarted, even on a restart channel.
        assertFalse(event(now + 100, now + 200, 0).canRestartOn(restart));
        assertTrue(event(now - 200, now - 100, 0).isCatchupAvailable(catchup));
        assertFalse(event(now - 200, now - 100, 0).isCatchupAvailable(restart));
    }

    @Test
    public void channelListsEachLiveEventOnce() {
        Channel channel = new Channel("c", "one", "One", null, false, false, false, false, false, null);
        Event live = event(0, 60, 0);
        channel.addEvent(live);
        // The second event carries the same id "e1", so the channel keeps only the first.
        channel.addEvent(event(0, 60, 0));
        assertEquals(1, channel.getEvents().size());
    }

    @Test
    public void recordingStateFollowsTheWidenedWindow() {
        Channel channel = new Channel("c", "one", "One", null, false, false, false, true, false, null);
        // The window widens by 60 seconds before and 120 after, so 1000..2000 becomes 940..2120.
        // 939 is planned, 940 through 2119 are in progress, and 2120 is completed.
        Recording recording = new Recording(new ChannelEvent(event(1000, 2000, 0), channel, 0L), 60, 120);
        assertEquals(ItemDisplayKind.PLANNED, recording.getStateAt(939));
        assertEquals(ItemDisplayKind.IN_PROGRESS, recording.getStateAt(940));
        assertEquals(ItemDisplayKind.IN_PROGRESS, recording.getStateAt(2119));
        assertEquals(ItemDisplayKind.COMPLETED, recording.getStateAt(2120));
    }
}
