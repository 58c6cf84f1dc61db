/*
 * Checks the page-facing side of WebBridge: opening other screens, passing the uid, app version
 * and premium flag to the page, toasts, sharing, and reading aloud with TextToSpeech. startPage,
 * bridgeOf and takeJs are package-visible static helpers that open a page screen, fetch its bridge
 * and read the JavaScript it was given. Each test uses the bridge registered by a fresh
 * SubActivity. The speech tests call the engine's init listener by hand and read what was spoken
 * from the Robolectric shadow.
 */
package app.exam.webtabs;

import static app.exam.preparation.TestSupport.read;
import static app.exam.preparation.TestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import app.exam.preparation.AdsFree;
import app.exam.preparation.ArticleActivity;
import app.exam.preparation.MainActivity;
import app.exam.preparation.Payment;
import app.exam.preparation.SubActivity;
import app.exam.preparation.TestSupport;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    static final String PAGE = "https://www.quizportal.example/p/x.html";
    private SubActivity activity;
    private WebBridge bridge;

    // A page screen as the app opens it, and the bridge it registered for the page.
    static SubActivity startPage() {
        return Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("mUrl", PAGE).putExtra("mTitle", "Page")).setup().get();
    }

    static WebBridge bridgeOf(SubActivity activity) {
        // Reads the activity's webView field directly and fetches the interface under the name the
        // page's JavaScript uses.
        return (WebBridge) shadowOf(activity.webView).getJavascriptInterface("AndroidRequestHandler");
    }

    // The JavaScript last handed to the page, once a frame has passed (what is posted to a view waits for the next
    // drawing while the choreographer is paused); the WebView then shows a blank page, so the next call is seen afresh.
    static String takeJs(WebView webView) {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        String url = shadowOf(webView).getLastLoadedUrl();
        webView.loadUrl("about:blank");
        return url;
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = startPage();
        bridge = bridgeOf(activity);
    }

    @Test
    public void pageNavigationStartsTheAskedScreen() {
        // Views starts at 4 so the readAnswers call can be seen to add one.
        seed("AnswersEXAM/wb-answer", "Views", 4);
        Runnable[] calls = {
                () -> bridge.loadURLwithSubActivity("u1", "t1"),
                () -> bridge.loadURLwithAdsFreeActivity("u2", "t2"),
                () -> bridge.loadURLwithArticleActivity("u3", "t3"),
                () -> bridge.loadURLwithPaymentActivity("u4", "t4"),
                () -> bridge.loadURLwithQuizActivity("u5", "t5"),
                () -> bridge.readAnswers("u6", "t6", "wb-answer"),
                () -> bridge.backToMainActivity()};
        // Quiz pages open in SubActivity too, and readAnswers opens ArticleActivity.
        Class<?>[] screens = {SubActivity.class, AdsFree.class, ArticleActivity.class, Payment.class, SubActivity.class,
                ArticleActivity.class, MainActivity.class};
        // getNextStartedActivity removes the intent it returns, so each round sees only the screen
        // its own call started.
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The first six calls carry their url and title as extras; backToMainActivity, the
            // seventh, carries neither.
            assertEquals(i < 6 ? "u" + (i + 1) : null, started.getStringExtra("mUrl"));
            assertEquals(i < 6 ? "t" + (i + 1) : null, started.getStringExtra("mTitle"));
        }
        assertEquals(5L, (long) read("AnswersEXAM/wb-answer").getLong("Views"));
    }

    @Test
    public void pageReceivesTheUserIdVersionAndPremiumFlag() {
        activity.getSharedPreferences("myuid", Context.MODE_PRIVATE).edit()
                .putString("uid", "uid-page").putInt("AppVersionCode", 42).commit();
        bridge.passUIDToBrowser();
        assertEquals("javascript:getUID('uid-page')", takeJs(activity.webView));
        bridge.passUIDANDVCODEToBrowser();
        // The last argument is the premium flag as a number: 0 while PurchasedUser is unset, and 1
        // once it is true.
        assertEquals("javascript:getUIDAppCodePremium('uid-page', 42, 0)", takeJs(activity.webView));
        activity.getSharedPreferences("myuid", Context.MODE_PRIVATE).edit().putBoolean("PurchasedUser", true).commit();
        bridge.passUIDANDVCODEToBrowser();
        assertEquals("javascript:getUIDAppCodePremium('uid-page', 42, 1)", takeJs(activity.webView));
    }

    @Test
    public void pageNoticesShowTheirToast() {
        Runnable[] calls = {() -> bridge.toastFromBrowser("From the page"), bridge::autoMoodOn, bridge::autoMoodOff,
                bridge::removeFromFav, bridge::reportAnError, bridge::sendExplanation};
        // The texts are compared verbatim, misspellings included.
        String[] toasts = {"From the page", "Auto Mode is om. Please avoid touching", "Auto Mode is Turned OFF.",
                "Removed From Favorite", "Report An Error!", "Send us an explanation"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sharingOffersTheTextToOtherApps() {
        bridge.shareContent("Read this", "A subject", "Share via");
        assertEquals("Share via", ShadowToast.getTextOfLatestToast());
        // The started intent is a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT,
        // and the toast shows the chooser title.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A subject", send.getStringExtra(Intent.EXTRA_SUBJECT));

        bridge.shareQuestions("Quiz", "Q?", "A", "B", "C");
        assertEquals("Share this question", ShadowToast.getTextOfLatestToast());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The title, question and three options go one per line, followed by a blank line and a
        // download line whose end is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Quiz\nQ?\nA\nB\nC\n\nFor more mcq download:"));
        assertEquals("GK Quiz App", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void readItNowSpeaksThenAsksThePageForTheNextQuestion() {
        // English is reported available only after this. The shadow never initialises by itself,
        // so onInit is called by hand.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        bridge.readItNow("Quiz. ", "Q? ", "A ", "B ", "C ", "D ", "Why");
        ShadowTextToSpeech tts = shadowOf(bridge.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The seven parts are spoken as one utterance, joined as given.
        assertEquals("Quiz. Q? A B C D Why", tts.getLastSpokenText());
        // One second later the bridge calls lastSpeak on the page, and one second after that
        // functionAutoVoiceInc. takeJs between them keeps the two apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:lastSpeak()", takeJs(activity.webView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:functionAutoVoiceInc()", takeJs(activity.webView));

        // The two texts are spoken in order, so they are the last two entries of the spoken list.
        bridge.lastSpeaskApp("Well done", "Clap");
        List<String> spoken = tts.getSpokenTextList();
        assertEquals(List.of("Well done", "Clap"), spoken.subList(spoken.size() - 2, spoken.size()));
        // pauseClear only stops the engine; stopSkeaking also shuts it down and clears the
        // speaking flag.
        bridge.pauseClear();
        assertTrue(tts.isStopped());
        bridge.stopSkeaking();
        assertTrue(tts.isShutdown());
        assertFalse(bridge.speaking);
    }

    @Test
    public void readTheTextSpeaksOnlyAfterASuccessfulStartInEnglish() {
        // English has not been made available, so even a successful start speaks nothing.
        bridge.readTheText("Hello");
        ShadowTextToSpeech tts = shadowOf(bridge.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(tts.getLastSpokenText());

        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        bridge.readTheText("Hello");
        assertTrue(tts.isShutdown()); // a new read-aloud releases the engine before
        // Each readTheText builds a new engine, so the shadow is fetched again.
        tts = shadowOf(bridge.tts);
        // An ERROR result speaks nothing, and the same listener still speaks once SUCCESS arrives.
        tts.getOnInitListener().onInit(TextToSpeech.ERROR);
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello", tts.getLastSpokenText());
    }
}
