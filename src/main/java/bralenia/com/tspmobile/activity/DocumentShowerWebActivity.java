/*
 * Shows a document passed in through Intent extras and lets the user save it. The type extra picks
 * the view: "PDF" or "pdf" decodes the documentUrl extra as Base64 bytes into the PDFView, and
 * anything else loads it as a URL in the WVJBWebView, whose state is saved and restored across
 * recreation. Saving first requests the storage permission with request code 1; the permission
 * callback then runs DownloadTask with the same documentUrl string as content and ties the
 * progress dialog's cancel to the task. getIntents runs first because the view setup and the save
 * path read the fields it sets.
 */
package bralenia.com.tspmobile.activity;

import Util.DownloadTask;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.gzsll.jsbridge.WVJBWebView;

import bralenia.com.tspmobile.R;

public class DocumentShowerWebActivity extends BaseActivity {

    private Button saveBtn, backBtn;
    private WVJBWebView webView;
    private PDFView pdfView;
    /**
     * pdfUrl starts empty and is appended to, so a missing documentUrl extra leaves it as the text
     * "null".
     */
    private String pdfUrl = "", documentName = "", type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntents();
        // Window features must be requested before setContentView, so this call stays above it.
        setWindowSettings();
        setContentView(R.layout.activity_documentshower);

        initializeViews();
        handlePdfView(savedInstanceState);

    }

    private void handlePdfView(Bundle savedInstanceState) {

        // Only these two spellings take the PDF path; "Pdf" goes to the web view.
        if (type.equals("PDF") || type.equals("pdf")) {

            byte[] decodePdf = Base64.decode(pdfUrl, Base64.DEFAULT);
            pdfView.fromBytes(decodePdf).load();
            webView.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);

        } else {
            webView.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);

            // On recreation the page is not reloaded, since onRestoreInstanceState restores the
            // web view's own history.
            if (savedInstanceState == null) {
                webView.loadUrl(pdfUrl);
            }
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    private void initializeViews() {
        webView = findViewById(R.id.webView);
        // The custom client handles the bridge's wvjbscheme URLs and restarts the screen if the
        // renderer process dies.
        webView.setWebViewClient(new CustomWVJBWebViewClient(webView));
        pdfView = findViewById(R.id.pdfView);
        saveBtn = findViewById(R.id.saveBtn);
        backBtn = findViewById(R.id.backBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDoc();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void setWindowSettings() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void getIntents() {
        Intent intent = getIntent();
        documentName = intent.getStringExtra("documentName");
        type = intent.getStringExtra("documentType");
        pdfUrl += intent.getStringExtra("documentUrl");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // PDF state is not saved; recreation decodes the bytes again from the Intent in onCreate.
        if (type.equals("PDF") || type.equals("pdf")) {
            //No implementation for now...
        } else
            webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (type.equals("PDF") || type.equals("pdf")) {
            //No implementation for now...
        } else
            webView.restoreState(savedInstanceState);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed in saveDoc.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The type is used as the extension, e.g. documentName "report" and type "pdf"
                    // give "report.pdf".
                    String name = documentName + "." + type;
                    // Shown before the task starts; DownloadTask.onPostExecute dismisses it.
                    showDialog();
                    final DownloadTask downloadTask = new DownloadTask(DocumentShowerWebActivity.this, name, pdfUrl, this);
                    downloadTask.execute("the url to the file you want to download");

                    // Cancelling the dialog cancels the task, and AsyncTask then skips
                    // onPostExecute, so no toast appears.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true); //cancel the task
                        }
                    });

                }
                // A denied or empty result returns without saving.
                return;
            }
        }
    }

    /**
     * Only asks for permission; the save itself happens in onRequestPermissionsResult once it is
     * granted.
     */
    public void saveDoc() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);

    }
}
