/*
 * Writes a Base64-encoded document to a named file in the public Documents directory on a
 * background thread, then reports the outcome on the UI thread. doInBackground decodes the
 * content, keeps the target inside that directory, writes the bytes, asks the media scanner to
 * index the file and records a status text in the shared message field. onPostExecute dismisses
 * the owning BaseActivity's progress dialog and shows that text as a toast, so the caller shows
 * the dialog before execute.
 */
package Util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import bralenia.com.tspmobile.activity.BaseActivity;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private String docName;
    private String docUrl;
    private BaseActivity baseActivity;
    /**
     * Written on the background thread and read in onPostExecute; holds either the success text or
     * the error text with the exception's localized message appended.
     */
    private String message;
    private PowerManager.WakeLock mWakeLock;

    public DownloadTask(Context context, String docName, String docUrl, BaseActivity baseActivity) {
        this.context = context;
        this.docName = docName;
        this.docUrl = docUrl;
        this.baseActivity = baseActivity;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        File rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File mFile = new File(rootDirectory, docName);

        try {
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }

            // The separator is appended so a sibling such as Documents2/x does not pass the prefix
            // test for Documents; a name like "../a.pdf" resolves to the parent directory, fails
            // the test and ends in the error message.
            String rootPath = rootDirectory.getCanonicalPath() + File.separator;
            if (!mFile.getCanonicalPath().startsWith(rootPath)) {
                throw new IOException("Invalid document name: " + docName);
            }

            if (!mFile.exists()) {
                mFile.createNewFile();
            }

            // docUrl carries the document content as Base64
            byte[] pdfAsBytes = Base64.decode(docUrl, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(mFile);
            // The finally closes the stream even when write throws; the exception still reaches
            // the outer catch.
            try {
                os.write(pdfAsBytes);
            } finally {
                os.close();
            }

            // The listener only logs and sets the same success text, so the toast does not wait
            // for the scan to finish.
            MediaScannerConnection.scanFile(context, new String[]{mFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            message = "Başarılı bir şekilde kaydedildi";
                        }
                    });

            message = "Başarılı bir şekilde kaydedildi";
        } catch (Exception e) {
            // Any failure, including a Base64 decode error or a failed mkdirs leading to a write
            // error, becomes the error text.
            message = "Bir hata ile karşılaşıldı." + e.getLocalizedMessage();
        }

        // The path is returned on failure too; onPostExecute does not read it.
        return mFile.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        baseActivity.dismissDialog();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
