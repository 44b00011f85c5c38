/*
 * Runs EkycActivity against a local HTTP server and follows each screen that talks to the backend,
 * from a button click to the screen, the details or the outcome it ends on. Volley answers arrive
 * on their own threads and are posted back, so the tests wait with runUntil on a condition before
 * they assert. The checks cover the files the server stored, the request lines it logged and the
 * outcomes collected in callbacks. Session and card data live in static fields of
 * EkycModuleManager, so the upload tests wait for videoRecordInfo before they click.
 */
package com.dalvovo.ekycvideouploading;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.RequestFailedFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;
import com.android.volley.ParseError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The screens that talk to the backend, run against the stand-in. */
public class BackendFlowTest extends EkycTestBase {

    /**
     * Waits for videoRecordInfo to be set, because launching the activity sends the session
     * request, and the upload screens act on the session.
     */
    private EkycActivity startWithSession(String idCardType) throws IOException {
        configure(startServer(), TOKEN, idCardType);
        EkycActivity activity = launch();
        runUntil(() -> EkycModuleManager.videoRecordInfo != null);
        return activity;
    }

    /**
     * Seeding Random with the size makes the contents repeatable, so two photos of the same size
     * hold the same bytes.
     */
    private static String photo(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getAbsolutePath();
    }

    /**
     * Walks every level under uploads and keeps only regular files, so an empty list means no file
     * arrived.
     */
    private List<Path> uploaded() throws IOException {
        try (Stream<Path> files = Files.walk(uploads)) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    private long sessionsOpened() {
        // Counts the logged request lines that start with POST and end with session.
        return backend.requests().stream().filter(line -> line.startsWith("POST") && line.endsWith("session")).count();
    }

    private static AlertDialog latestAlert() {
        // Returns null instead of failing when no dialog was shown or the latest one is not an
        // AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void continueOn(EkycActivity activity, Fragment screen) {
        // The screen is shown first so that getView is not null when the button is clicked.
        show(activity, screen);
        screen.getView().findViewById(R.id.continueBtn).performClick();
    }

    @Test
    public void theActivityOpensASessionAndKeepsTheStepsAndTheServersPin() throws IOException {
        startWithSession("CARD");
        // The steps must come back in the server's order. For the PIN only the form is checked:
        // six digits.
        assertArrayEquals(new String[]{"read_pin", "turn_head", "show_id_card"}, EkycModuleManager.videoRecordInfo.getSteps());
        String pin = EkycModuleManager.videoRecordInfo.getPin();
        assertTrue(pin, pin.matches("\\d{6}"));
        assertEquals("top", EkycModuleManager.videoRecordInfo.getIdCardPosition());
        assertTrue(EkycModuleManager.videoRecordInfo.isRemoveAccents());
        // Exactly one session POST shows that starting the activity opens the session once.
        assertEquals(1, sessionsOpened());
    }

    @Test
    public void continueOnTheSelfieSendsThePhotoAndOpensTheIdCardGuide() throws IOException {
        EkycActivity activity = startWithSession("CARD");
        String selfie = photo("selfie.jpg", 20000);
        EkycModuleManager.ekycInfo.setSelfieFilePath(selfie);
        continueOn(activity, new SelfieResultFragment());
        runUntil(() -> current(activity) instanceof GuideIdCardFragment);
        assertEquals(1, uploaded().size());
        // The stored upload must match the selfie byte for byte, so the file part reaches the
        // server unchanged.
        assertArrayEquals(Files.readAllBytes(new File(selfie).toPath()), Files.readAllBytes(uploaded().get(0)));
    }

    @Test
    public void theFrontOfAnIdCardLeadsToTheBackCamera() throws IOException {
        EkycActivity activity = startWithSession("CARD");
        EkycModuleManager.ekycInfo.setFrontIdCardFilePath(photo("front.jpg", 3000));
        continueOn(activity, new FrontIdCardResultFragment());
        runUntil(() -> current(activity) instanceof BackIdCardCameraFragment);
        // For a card, the front upload leads to the back camera rather than to the card details.
        assertEquals(1, uploaded().size());
    }

    @Test
    public void aFrontUploadAnsweredWithAnotherCodeShowsTheServerErrorWithoutLoading() throws IOException {
        // This server answers every path with HTTP 200 and code 500 in the body, so the error
        // comes from the reply's code field and not from the HTTP status.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the answer is sent, so the upload completes
            // first.
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"code\":500}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        configure("http://127.0.0.1:" + server.getAddress().getPort() + "/", TOKEN, "CARD");
        EkycActivity activity = launch();
        runUntil(() -> EkycModuleManager.videoRecordInfo != null);
        EkycModuleManager.ekycInfo.setFrontIdCardFilePath(photo("front.jpg", 3000));
        Fragment screen = new FrontIdCardResultFragment();
        continueOn(activity, screen);
        TextView errorText = screen.getView().findViewById(R.id.errorText);
        runUntil(() -> errorText.getText().length() > 0);
        assertEquals(activity.getString(R.string.server_error), errorText.getText().toString());
        // The loading dialog must be dismissed once the error text is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFrontOfAPassportFetchesTheCardDetails() throws IOException {
        EkycActivity activity = startWithSession("passport");
        EkycModuleManager.ekycInfo.setFrontIdCardFilePath(photo("front.jpg", 3000));
        continueOn(activity, new FrontIdCardResultFragment());
        // The personal info screen that follows stops on a hidden service name, so the flow is
        // followed up to the details it receives.
        runUntil(() -> EkycModuleManager.idCardInfo != null);
        // For a passport the front photo alone leads to the card details, with no back camera
        // step.
        assertEquals("012345678901", EkycModuleManager.idCardInfo.getIdCardNo());
        assertEquals("MALE", EkycModuleManager.idCardInfo.getGender());
        assertEquals(1, uploaded().size());
    }

    @Test
    public void theBackOfTheCardFetchesTheCardDetails() throws IOException {
        EkycActivity activity = startWithSession("CARD");
        EkycModuleManager.ekycInfo.setBackIdCardFilePath(photo("back.jpg", 3000));
        continueOn(activity, new BackIdCardResultFragment());
        runUntil(() -> EkycModuleManager.idCardInfo != null);
        assertEquals("NGUYEN VAN AN", EkycModuleManager.idCardInfo.getFullname());
        assertEquals(1, uploaded().size());
    }

    /**
     * Progress must rise with each report, keep the same total throughout and end exactly at that
     * total. The total is larger than the 100000-byte file because it also counts the headers, the
     * text part and the boundaries.
     */
    @Test
    public void aMultipartUploadReportsRisingProgressUpToTheTotal() throws IOException {
        configure(startServer(), TOKEN, "CARD");
        List<long[]> progress = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        SimpleMultiPartRequest request = RequestManager.createMultipartRequest(
                RuntimeEnvironment.getApplication(), "video", answers::add, error -> answers.add(error.toString()));
        request.addMultipartParam("times", "application/json", "{\"a\":1}");
        request.addFile("video", photo("video.mp4", 100000));
        request.setOnProgressListener((transferred, total) -> progress.add(new long[]{transferred, total}));
        RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).add(request);
        runUntil(() -> !answers.isEmpty());

        // The listener receives the raw reply string without parsing.
        assertEquals("{\"code\":200}", answers.get(0));
        assertTrue(progress.size() > 1);
        long total = progress.get(0)[1];
        assertTrue(total > 100000);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i)[0] > progress.get(i - 1)[0]);
            assertEquals(total, progress.get(i)[1]);
        }
        assertEquals(total, progress.get(progress.size() - 1)[0]);
        // The stored file is exactly the file that was sent, so the extra bytes in the total are
        // only framing.
        assertEquals(100000, Files.size(uploaded().get(0)));
    }

    @Test
    public void quittingFromTheCloseButtonLogsTheStepAndReportsExitedAndStayingKeepsTheScreen() throws IOException {
        EkycActivity activity = startWithSession("CARD");
        Fragment guide = current(activity);
        guide.getView().findViewById(R.id.toolbarCloseBtn).performClick();
        // The negative button is tried first: staying must leave the activity running, keep the
        // guide screen and record no outcome.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(current(activity) instanceof GuideSelfieFragment);
        assertTrue(callbacks.isEmpty());

        // The same guide view is clicked again, which works only because staying kept that
        // fragment on screen.
        guide.getView().findViewById(R.id.toolbarCloseBtn).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(CallbackValue.EXITED), callbacks);
        // After quitting, a second POST to session is expected and is waited for.
        runUntil(() -> sessionsOpened() == 2);
    }

    @Test
    public void aRecreatedActivityKeepsItsScreenAndSessionAndItsLoadingGoesWithIt() throws IOException {
        // Nothing answers on this socket, so the session requests stay open until it closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            configure("http://127.0.0.1:" + silent.getLocalPort() + "/", TOKEN, "CARD");
            // setup runs to resumed, and the session request is then waiting on the silent socket,
            // so the loading dialog is shown.
            ActivityController<EkycActivity> controller = Robolectric.buildActivity(EkycActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());

            controller.recreate();
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
            // After recreate there is still one fragment and no new dialog: the latest dialog is
            // the same object, now hidden.
            assertSame(loading, ShadowDialog.getLatestDialog());
            assertFalse(loading.isShowing());

            controller.pause().stop().destroy();
            launch();
            // A fresh launch after destroy shows a new loading dialog.
            assertNotSame(loading, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // After the socket closes, the pending requests fail, and two alert dialogs are awaited.
        runUntil(() -> ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog).count() == 2);
    }

    @Test
    public void anErrorWithoutAResponseShowsNothing() throws IOException {
        EkycActivity activity = startWithSession("CARD");
        // A ParseError carries no network response, and the handler shows no alert for it.
        new ErrorHandler(activity).onErrorResponse(new ParseError());
        assertNull(latestAlert());
    }

    private void assertErrorDialogThenCallback(String message, CallbackValue value) {
        EkycActivity activity = launch();
        // The error dialog comes first and no outcome is recorded until its positive button is
        // clicked.
        runUntil(() -> latestAlert() != null);
        TextView text = latestAlert().findViewById(android.R.id.message);
        assertEquals(message, text.getText().toString());
        assertTrue(callbacks.isEmpty());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(value), callbacks);
    }

    @Test
    public void aWrongTokenGivesTheSessionExpiredDialogAndAMissingServerTheNetworkOne() throws IOException {
        // The server refuses the wrong token and logs a 401, which leads to session_expire and
        // EXPIRED. With no server at all, the result is network_error and ERROR.
        configure(startServer(), "not-the-token", "CARD");
        assertErrorDialogThenCallback(RuntimeEnvironment.getApplication().getString(R.string.session_expire), CallbackValue.EXPIRED);
        assertTrue(backend.requests().get(0).contains("401"));

        // Cleared so that the second case sees only its own outcome.
        callbacks.clear();
        configure(deadEndpoint(), TOKEN, "CARD");
        assertErrorDialogThenCallback(RuntimeEnvironment.getApplication().getString(R.string.network_error), CallbackValue.ERROR);
    }

    @Test
    public void anUploadWithoutServerOpensRequestFailedWhoseGoHomeReportsExited() throws IOException {
        configure(deadEndpoint(), TOKEN, "CARD");
        EkycActivity activity = launch();
        EkycModuleManager.ekycInfo.setSelfieFilePath(photo("selfie.jpg", 1000));
        continueOn(activity, new SelfieResultFragment());
        // A failed upload opens RequestFailedFragment instead of an alert, and its go home button
        // finishes the activity with EXITED.
        runUntil(() -> current(activity) instanceof RequestFailedFragment);
        current(activity).getView().findViewById(R.id.go_home_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(CallbackValue.EXITED), callbacks);
    }
}
