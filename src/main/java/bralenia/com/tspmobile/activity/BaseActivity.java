/*
 * Base for screens that share one progress dialog: onCreate keeps the activity and the application
 * context and builds a cancelable indeterminate dialog, and showDialog and dismissDialog toggle
 * it, logging any exception to Crashlytics instead of throwing. The dialog is null until onCreate
 * has run.
 */
package bralenia.com.tspmobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseActivity extends AppCompatActivity {

    protected BaseActivity mActivity;
    protected Context mContext;

    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getApplicationContext();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Kaydediliyor");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
    }

    public void showDialog(){
        try{
            mProgressDialog.show();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }

    public void dismissDialog(){
        try {
            // Called by DownloadTask.onPostExecute once the save attempt ends.
            mProgressDialog.dismiss();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }
}
