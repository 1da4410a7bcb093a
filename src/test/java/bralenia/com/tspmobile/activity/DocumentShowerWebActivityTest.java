/*
 * Checks DocumentShowerWebActivity by launching it with the extras documentType, documentName and
 * documentUrl. A type of exactly "pdf" or "PDF" shows the Base64 content in pdfView; any other
 * type loads the URL into the WebView. The tests cover several paths: saving after the write
 * permission is granted, not writing when permission is denied, the progress dialog is cancelled
 * or the input is bad, the back button, and the bridge client. Work that ends on other threads is
 * awaited by polling the main looper with idleUntil.
 */
package bralenia.com.tspmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bralenia.com.tspmobile.R;

@RunWith(RobolectricTestRunner.class)
public class DocumentShowerWebActivityTest {

    /**
     * Holds only a PDF header and an end marker, which is enough to compare saved bytes.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();
    /**
     * Passed as documentUrl for PDF documents; saving must decode it back to PDF.
     */
    private static final String PDF_BASE64 = Base64.encodeToString(PDF, Base64.DEFAULT);
    private static final String URL = "https://portal.example/doc";

    private static ActivityController<DocumentShowerWebActivity> start(String type, String name, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentShowerWebActivity.class)
                .putExtra("documentType", type).putExtra("documentName", name).putExtra("documentUrl", url);
        // setup() brings the activity to the resumed state, so its views are laid out and
        // clickable.
        return Robolectric.buildActivity(DocumentShowerWebActivity.class, intent).setup();
    }

    /**
     * Polls at most 200 × 25 ms, about five seconds. On timeout it returns quietly, so the
     * assertion after it is what fails.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsPdfFromBase64() throws Exception {
        for (String type : new String[]{"pdf", "PDF"}) {
            // Clearing the log makes get(0) below read this iteration's PDFView entry and not the
            // one left by the first pass.
            ShadowLog.clear();
            DocumentShowerWebActivity activity = start(type, "report", PDF_BASE64).get();
            WebView webView = activity.findViewById(R.id.webView);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfView).getVisibility());
            assertEquals(View.GONE, webView.getVisibility());
            // A PDF never goes through the web view.
            assertNull(shadowOf(webView).getLastLoadedUrl());
            // pdfium has no JVM build: the loaded bytes reach it and fail there.
            idleUntil(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
            assertEquals("load pdf error", ShadowLog.getLogsForTag("PDFView").get(0).msg);
        }
    }

    @Test
    public void showsWebPageAndRestoresItOnRecreation() {
        // Only "pdf" and "PDF" are PDFs.
        ActivityController<DocumentShowerWebActivity> controller = start("Pdf", "page", URL);
        WebView webView = controller.get().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.pdfView).getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The real web view records the page it loaded; its state carries that page.
        shadowOf(webView).pushEntryToHistory(URL);
        assertTrue(webView.getSettings().getLoadWithOverviewMode());
        assertTrue(webView.getSettings().getUseWideViewPort());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        ActivityController<DocumentShowerWebActivity> again =
                Robolectric.buildActivity(DocumentShowerWebActivity.class, controller.getIntent()).create(state);
        WebView restored = again.get().findViewById(R.id.webView);
        // When state is present, creating the activity loads nothing from the Intent.
        assertNull(shadowOf(restored).getLastLoadedUrl());
        // start() must run before restoreInstanceState, matching the platform order. The page
        // comes back from the saved history entry.
        again.start().restoreInstanceState(state);
        assertEquals(URL, restored.getUrl());
    }

    private static File documents() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * Robolectric only records permission requests. This helper checks that the request uses code
     * 1 for WRITE_EXTERNAL_STORAGE, then delivers the chosen answer itself with that code.
     */
    private static DocumentShowerWebActivity askToSave(String name, String type, String content, int grant) {
        DocumentShowerWebActivity activity = start(type, name, content).get();
        activity.findViewById(R.id.saveBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{grant});
        return activity;
    }

    @Test
    public void savesDecodedDocumentIntoDocumentsOnceGranted() throws Exception {
        askToSave("report", "pdf", PDF_BASE64, PackageManager.PERMISSION_GRANTED);
        // A dialog is showing while the save runs in the background.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The file name is documentName + "." + documentType, so "report" and "pdf" give
        // report.pdf.
        File saved = new File(documents(), "report.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
        assertFalse(dialog.isShowing());
        // This is the toast text expected after a successful save.
        assertEquals("Başarılı bir şekilde kaydedildi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writesNothingWhenDeniedCancelledOrInvalid() throws Exception {
        askToSave("report", "pdf", PDF_BASE64, PackageManager.PERMISSION_DENIED);
        // With permission denied, no save starts and so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        List<Runnable> queued = new ArrayList<>();
        // Background tasks are queued here and not run. This lets the dialog be cancelled before
        // any work happens.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        askToSave("report", "pdf", PDF_BASE64, PackageManager.PERMISSION_GRANTED);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(documents(), "report.pdf").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        // From here on, each background task runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // A PDF whose name leaves Documents, and a web document whose content is no Base64.
        for (String[] doc : new String[][]{{"../x", "pdf", PDF_BASE64}, {"page", "html", "not Base64"}}) {
            askToSave(doc[0], doc[1], doc[2], PackageManager.PERMISSION_GRANTED);
            // Idling delivers the failed result to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // This is the toast prefix expected for a failed save.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bir hata ile karşılaşıldı."));
        }
        // "../x" with "pdf" resolves to x.pdf in the parent of Documents, and that file must not
        // exist.
        assertFalse(new File(documents().getParentFile(), "x.pdf").exists());
    }

    @Test
    public void backButtonFinishes() {
        // The content is empty because the back button does not depend on it.
        DocumentShowerWebActivity activity = start("pdf", "report", "").get();
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeClientOfTheWebViewHandlesBridgeUrlsAndRendererLoss() {
        DocumentShowerWebActivity activity = start("html", "page", URL).get();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Every wvjbscheme URL is consumed, and __BRIDGE_LOADED__ injects the bridge script.
        assertTrue(client.shouldOverrideUrlLoading(webView, "wvjbscheme://__BRIDGE_LOADED__"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        // A queued-message signal makes the client fetch the page's queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "wvjbscheme://__WVJB_QUEUE_MESSAGE__"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("_fetchQueue()"));
        // An unknown bridge URL is still consumed and is only logged under the WVJBWebView tag.
        assertTrue(client.shouldOverrideUrlLoading(webView, "wvjbscheme://other"));
        assertEquals("UnkownMessage:wvjbscheme://other", ShadowLog.getLogsForTag("WVJBWebView").get(0).msg);
        // Ordinary URLs return false, so the web view loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, URL));

        // The dead view is dropped and the screen starts again to load the page in a new one.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertTrue(activity.isFinishing());
        // The restart reuses the same Intent, so the new instance loads the same document.
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }
}
