package backendstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The IM rules of the back-end stand-in that the app's login, playback and recording jobs rest on. */
public class BackendStubTest {
    private BackendStub stub;
    private String im;

    @Before
    public void start() throws Exception {
        stub = new BackendStub(new File(BackendStub.DATA_DIR), 0);
        im = stub.getBaseUrl() + "/im/OperatorModule/operator/";
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** {HTTP status, body} of a GET. */
    private static String[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        // HttpURLConnection's getInputStream throws for error statuses, so any status other than
        // 200 is read from the error stream, and the refusal text is still returned as the body.
        try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[] {String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private String login() throws Exception {
        String body = get(im + "Household?ACTION=authenticateHousehold&userName=demo&password=demo&includeCommunities=true")[1];
        // The (?s) flag lets the dots cross line breaks, so the whole body is replaced by the
        // value of its sessionId attribute; a body without one comes back unchanged.
        return body.replaceFirst("(?s).*sessionId=\"([^\"]+)\".*", "$1");
    }

    @Test
    public void unknownSessionsAndDevicesAreRefusedUntilLoginAndRegistration() throws Exception {
        // The literal text "null" stands in for a missing session and is refused with status 500.
        String[] noSession = get(im + "Device?ACTION=authenticateDevice&deviceUdid=tablet-7&PLATFORM_SESSION=null");
        assertEquals("500", noSession[0]);
        assertEquals(ImBackend.INVALID_SESSION, noSession[1]);

        String session = "&PLATFORM_SESSION=" + login();
        // A valid session alone is not enough: both the device call and playback refuse a device
        // that has not registered.
        assertEquals(ImBackend.DEVICE_NOT_REGISTERED, get(im + "Device?ACTION=authenticateDevice&deviceUdid=tablet-7" + session)[1]);
        assertEquals(ImBackend.DEVICE_NOT_REGISTERED, get(im + "Device?ACTION=getPlaybackURL&contentType=Channel&contentId=101" + session)[1]);

        get(im + "Device?ACTION=registerDevice&deviceUdid=tablet-7&type=AndroidMobile" + session);
        String[] device = get(im + "Device?ACTION=authenticateDevice&deviceUdid=tablet-7" + session);
        assertEquals("200", device[0]);
        assertTrue(device[1], device[1].contains("<id>tablet-7</id>"));
        // Free channel plays; the sport channel needs a licence the shipped data does not grant.
        assertTrue(get(im + "Device?ACTION=getPlaybackURL&contentType=Channel&contentId=101" + session)[1].contains("/streams/101.m3u8"));
        assertEquals(ImBackend.NO_LICENSE, get(im + "Device?ACTION=getPlaybackURL&contentType=Channel&contentId=103" + session)[1]);

        get(im + "Operator?ACTION=logout" + session);
        // The session id used before logout is refused afterwards.
        assertEquals(ImBackend.INVALID_SESSION, get(im + "Device?ACTION=authenticateDevice&deviceUdid=tablet-7" + session)[1]);
    }

    @Test
    public void createdRecordingIsListedAndCountsAgainstTheQuota() throws Exception {
        String session = "&PLATFORM_SESSION=" + login();
        // Tomorrow keeps the recording in the future; the request's day uses MM/dd/yyyy and the
        // event id uses the yyyyMMdd form.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        String day = tomorrow.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        String event = "sport-football-" + tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Stripping the tags leaves the bare number of minutes used, 240 before any recording is
        // created.
        assertEquals("240", get(im + "Recording?ACTION=getQuotaOfRecordings&state=All" + session)[1].replaceAll("<[^>]+>", ""));

        // Noon to 15:00 is 180 minutes, so the used quota moves from 240 to 420, as checked below;
        // the stripped body is the new recording's id.
        String id = get(im + "Recording?ACTION=createRecording&channelId=103&eventId=" + event + "&title=Football%20Live&start=" + day
                + "%2012:00:00&end=" + day + "%2015:00:00" + session)[1].replaceAll("<[^>]+>", "");
        String list = get(im + "Recording?ACTION=listRecordings&state=All" + session)[1];
        assertTrue(list, list.contains("<id>" + id + "</id><title>Football Live</title>"));
        assertTrue(list, list.contains("<recordingState>Planned</recordingState>"));
        assertEquals("420", get(im + "Recording?ACTION=getQuotaOfRecordings&state=All" + session)[1].replaceAll("<[^>]+>", ""));

        // 420 + 239 minutes exceed the household's 600.
        assertEquals(ImBackend.QUOTA_EXCEEDED, get(im + "Recording?ACTION=createRecording&channelId=103&eventId=sport-fight-"
                + tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE) + "&title=Fight%20Night&start=" + day + "%2020:00:00&end=" + day
                + "%2023:59:00" + session)[1]);
    }
}
