/*
 * Back-end stand-in, not app code: the stream playlists (HLS) of the channels (operator.xml urlOTT)
 * and films (vod.xml url), found by their URL without the query:
 *   a film          a VOD playlist as long as its duration, 10 s segments, #EXT-X-ENDLIST
 *   a channel       live: three 10 s segments numbered by the clock, no end
 *   ...?start=<ms>  a channel from then (catch-up, start-over, recordings): a VOD playlist up to
 *                   the end of the programme on air at that moment (programmes.txt)
 * Anything else is missing (404). The segments themselves are not served: nothing decodes them.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;
import backendstub.StubData.Channel;
import backendstub.StubData.Event;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

final class StreamFiles {
    private static final int SEGMENT = 10;

    private final StubData data;

    StreamFiles(StubData data) {
        this.data = data;
    }

    Reply handle(Request request) {
        String url = data.base + "/" + String.join("/", request.path);
        for (Element item : data.vod.values()) {
            if (url.equals(item.getAttribute("url"))) {
                return playlist(0, Long.parseLong(item.getAttribute("duration")), true);
            }
        }
        for (Channel channel : data.channels) {
            if (!url.equals(channel.url.replaceFirst("\\?.*", ""))) {
                continue;
            }
            String start = request.param("start");
            if (start == null) {
                return playlist(System.currentTimeMillis() / 1000 / SEGMENT, 3 * SEGMENT, false);
            }
            long from = Long.parseLong(start) / 1000;
            for (Event event : data.events()) {
                if (event.slot.channel.equals(channel.key) && event.start <= from && from < event.end()) {
                    return playlist(0, event.end() - from, true);
                }
            }
        }
        throw new StubError(404, "no stream");
    }

    /** Segments of SEGMENT seconds (the last one shorter) numbered from sequence, seconds long in all. */
    private static Reply playlist(long sequence, long seconds, boolean ends) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long at = 0; at < seconds; at += SEGMENT) {
            m3u8.append("#EXTINF:").append(Math.min(SEGMENT, seconds - at)).append(".0,\nsegment").append(sequence + at / SEGMENT).append(".ts\n");
        }
        if (ends) {
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }
}
