/*
 * Runs SpeechHelper against a local speech backend on a Robolectric activity, with
 * ShadowAudioRecord feeding the microphone whatever bytes the test chooses. Each test builds a
 * helper for one service name through speech(), then drives startVoiceRecorder and
 * stopVoiceRecorder. It reads the listener's callbacks from the shared started and recognized
 * collectors, whose sizes count every callback in the test. The backend answers each session with
 * its language and the number of bytes it heard, as in "en-US 8000 bytes", so each asserted text
 * shows which audio reached which session.
 */
package com.garbelix.wrapper.sdk.speechtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Wait;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.speech.v1p1beta1.SpeechClient;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import standin.SpeechBackend;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private UnityMainActivity activity;
    private SpeechBackend backend;
    /**
     * Gets one entry per onSpeechRecognizeStart call, so its size counts the sessions that really
     * started.
     */
    private final Answer<String> started = new Answer<>();
    /**
     * Collects every recognised text in arrival order, including the empty text reported when a
     * session fails or never starts.
     */
    private final Answer<String> recognized = new Answer<>();
    private final SpeechStateListener listener = new SpeechStateListener() {
        @Override
        public void onSpeechRecognizeStart() {
            started.add("start");
        }

        @Override
        public void onSpeechRecognized(String text) {
            recognized.add(text);
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        backend = new SpeechBackend();
        // Google helpers built after this reach the local backend;
        // googleWithoutAClientReportsAnEmptyResult replaces it with a host that cannot be reached.
        System.setProperty("gpc.speech.endpoint", backend.endpoint());
    }

    @After
    public void stop() {
        // Cleared before the backend stops, so no later test inherits an address that no longer
        // answers.
        System.clearProperty("gpc.speech.endpoint");
        backend.stop();
    }

    private SpeechHelper speech(String name, String token, String region) {
        // Records in LINEAR16 unless a test passes another encoding name.
        return speech(name, token, region, "LINEAR16");
    }

    private SpeechHelper speech(String name, String token, String region, String encoding) {
        SpeechHelper helper = new SpeechHelper(name);
        // The tests rely on these arguments: the token, the region, "en-US" as the source language
        // that every result starts with until updateSourceLanguage, the encoding, and the last
        // four strings, which appear as the permission dialog's positive button, negative button,
        // message and title.
        helper.init(token, region, 3600, "1051", "en-US", "fr-FR,de-DE", true, encoding, false, 16000, 5000, 2000,
                "OK", "Settings", "The microphone turns your voice into chat", "Microphone", listener);
        return helper;
    }

    /** Records a session on a microphone that hears this many bytes, 1600 a read, and stops it once they are read. */
    private static void talk(SpeechHelper helper, int bytes) {
        // Bytes the microphone still has to give; each read takes its share from this count.
        AtomicInteger left = new AtomicInteger(bytes);
        // Counts reads that found nothing left, which shows the recorder has drained the audio and
        // is still polling.
        AtomicInteger readsAfter = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Example: with 3200 bytes left and 4096 requested per read, this returns 1600,
                // then 1600, then 0 from then on.
                int read = Math.min(Math.min(sizeInBytes, 1600), left.get());
                if (read == 0) {
                    readsAfter.incrementAndGet();
                }
                left.addAndGet(-read);
                return read;
            }
        });
        assertTrue(helper.startVoiceRecorder());
        // A second empty read means every byte was handed over before the stop, so the result
        // counts all of them; stopping sooner could cut the count short.
        Wait.until(() -> readsAfter.get() > 1);
        helper.stopVoiceRecorder();
    }

    /** A microphone that keeps hearing audio and never runs dry. */
    private static void keepTalking() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Reports every requested byte as read without filling the buffer, so a session
                // keeps getting audio until it is stopped.
                return sizeInBytes;
            }
        });
    }

    @Test
    public void googleRecognisesEachSessionInItsLanguage() {
        // Recording needs RECORD_AUDIO; without it startVoiceRecorder returns false, as
        // withoutTheMicrophoneItExplainsAndAsks shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechHelper helper = speech("Google", "token", "");

        talk(helper, 8000);
        // One session gives exactly one start callback.
        assertEquals(1, started.all().size());
        assertEquals("en-US 8000 bytes", recognized.await());

        // The service refuses an unknown language; the session after it starts afresh.
        helper.updateSourceLanguage("xx-XX");
        keepTalking();
        assertTrue(helper.startVoiceRecorder());
        // The refused session still reports a result, an empty text, and it is the second result
        // overall.
        assertEquals("", recognized.await(2));
        helper.stopVoiceRecorder();

        helper.updateSourceLanguage("de-DE");
        talk(helper, 3200);
        assertEquals("de-DE 3200 bytes", recognized.await(3));

        // A session started before the last one's result arrives hears only its own audio.
        keepTalking();
        assertTrue(helper.startVoiceRecorder());
        helper.stopVoiceRecorder();
        talk(helper, 1600);
        assertEquals("de-DE 1600 bytes", recognized.await(4));
        helper.destory();
        // Four results in all show that the session opened and closed back to back adds none of
        // its own, and the next session counts only its 1600 bytes.
        assertEquals(4, recognized.all().size());

        // An encoding the service doesn't name records as LINEAR16.
        SpeechHelper lowerCase = speech("Google", "token", "", "linear16");
        talk(lowerCase, 1600);
        assertEquals("en-US 1600 bytes", recognized.await(5));
        lowerCase.destory();
    }

    @Test
    public void googleStopsWhileThePlayerTalks() throws Exception {
        Answer<Throwable> uncaught = new Answer<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the helper's background threads land here instead of passing
        // unseen, so the test can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            SpeechHelper helper = speech("Google", "token", "");
            keepTalking();
            for (int round = 1; round <= 10; round++) {
                assertTrue(helper.startVoiceRecorder());
                // A short recording, so the stop lands while the microphone is still delivering
                // audio.
                Thread.sleep(30);
                helper.stopVoiceRecorder();
                // Each round must give exactly one result of its own; the number passed to await
                // is the running count of results.
                assertTrue(recognized.await(round).startsWith("en-US "));
            }
            helper.destory();
            assertEquals(10, recognized.all().size());
            assertEquals(Collections.emptyList(), uncaught.all());
        } finally {
            // Restored so later tests run with the handler they started with.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void googleAuthenticatesWithTheLatestToken() throws Exception {
        // This test reads the client's settings instead of talking to the backend, so no endpoint
        // is set.
        System.clearProperty("gpc.speech.endpoint");
        SpeechHelper helper = speech("Google", "token-1", "");
        helper.updateToken("token-2", "");

        // The inner helper and its SpeechClient are private, so reflection reaches them to read
        // the credentials the client really uses.
        Field inner = SpeechHelper.class.getDeclaredField("speechHelper");
        inner.setAccessible(true);
        Field client = GoogleSpeechHelper.class.getDeclaredField("speechClient");
        client.setAccessible(true);
        SpeechClient speechClient = (SpeechClient) client.get(inner.get(helper));
        AccessToken token = ((GoogleCredentials) speechClient.getSettings().getCredentialsProvider().getCredentials()).getAccessToken();
        assertEquals("token-2", token.getTokenValue());
        // The client must hold the token given to updateToken, and it must stay valid for more
        // than 3500 seconds from now.
        assertTrue(token.getExpirationTime().getTime() > System.currentTimeMillis() + 3500 * 1000);
        helper.destory();
    }

    @Test
    public void googleWithoutAClientReportsAnEmptyResult() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With an unreachable endpoint, no client is available for the session.
        System.setProperty("gpc.speech.endpoint", "no such host:1");
        SpeechHelper helper = speech("Google", "token", "");
        assertFalse(helper.startVoiceRecorder());
        helper.stopVoiceRecorder();
        // Start failed, but stop still sends an empty result, and no start callback was made.
        assertEquals("", recognized.await());
        assertTrue(started.all().isEmpty());
    }

    @Test
    public void withoutTheMicrophoneItExplainsAndAsks() {
        SpeechHelper helper = speech("Google", "token", "");

        // No permission was granted, so start refuses and shows a dialog built from the strings
        // given to init.
        assertFalse(helper.startVoiceRecorder());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Microphone", shadowOf(dialog).getTitle().toString());
        assertEquals("The microphone turns your voice into chat", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button leads to a RECORD_AUDIO request once the main looper runs its queued
        // work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(started.all().isEmpty());

        helper.stopVoiceRecorder();
        // Stopping a session that never began still reports an empty text.
        assertEquals("", recognized.await());
    }

    @Test
    public void azureRecognisesWithTheLatestToken() {
        SpeechHelper helper = speech("Azure", "token-1", "westeurope");
        // Azure also needs the microphone, and at this point permission has not been granted.
        assertFalse(helper.startVoiceRecorder());
        helper.stopVoiceRecorder();
        assertEquals("", recognized.await());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        talk(helper, 6400);
        assertEquals(1, started.all().size());
        assertEquals("en-US 6400 bytes", recognized.await(2));

        // Token and region change together; the next session's config must carry both of them.
        helper.updateToken("token-2", "eastus");
        talk(helper, 3200);
        SpeechConfig session = SpeechRecognizer.getLastSession();
        assertEquals("token-2", session.getAuthorizationToken());
        assertEquals("eastus", session.getRegion());
        assertEquals("en-US 3200 bytes", recognized.await(3));
        helper.destory();
    }

    @Test
    public void anUnknownServiceDoesNothing() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechHelper helper = speech("other", "token", "");

        // For an unrecognised service name every call does nothing: start returns false and no
        // callback fires.
        assertFalse(helper.startVoiceRecorder());
        helper.updateSourceLanguage("de-DE");
        helper.updateToken("token-2", "eastus");
        helper.stopVoiceRecorder();
        helper.destory();
        assertTrue(started.all().isEmpty());
        assertTrue(recognized.all().isEmpty());
    }
}
