/*
 * Backs up the local note database to a JSON file in the signed-in user's Google Drive app data
 * folder, or restores the database from the newest such file. Callers pick the direction with
 * setBackup and then call getResultsFromApi. That method checks Play services, the account and the
 * network in that order, and starts a recovery step for the first check that fails. Each recovery
 * step reports back through onActivityResult, which calls getResultsFromApi again. Once every
 * check passes, MakeRequestTask runs the Drive transfer off the main thread, using temporary files
 * in the app's backup folder, and reports through a progress dialog and toasts.
 */
package minovex.daily.note.manager;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import minovex.common.storage.Preferences;
import minovex.daily.note.App;
import minovex.daily.note.db.Controller;
import minovex.stub.signin.GoogleSignInStandIn;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BackupManager {
    /**
     * Stays null until setBackup runs, so setBackup should be called before any request is
     * started.
     */
    private String successfulMsg;
    private Activity context;
    ProgressDialog mProgress;
    GoogleAccountCredential mCredential;
    GoogleApiClient mGoogleApiClient;
    /**
     * Working folder in the app's internal files directory. The constructor creates it so that
     * both temporary JSON files below can be written there.
     */
    String backFileRootPath = App.mContext.getFilesDir() + "/backup";
    String localDbJsonFile = backFileRootPath + "/dbToJson.txt";
    String remoteJsonToDbFile= backFileRootPath + "/remoteJsonToDb.txt";
    /**
     * Replaced by setBackup, and a restore that finds no backup on Drive replaces it again.
     */
    private String failMsg = "Please backup";
    /**
     * Counts across all calls on this instance: each getResultsFromApi call made while no account
     * is selected adds one.
     */
    int chooseAccountRetryCount = 0;
    private boolean backup=true;

    /**
     * Drive scopes requested for the credential: read-only metadata, the hidden app data folder,
     * and files the app creates.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/drive.metadata.readonly","https://www.googleapis.com/auth/drive.appdata","https://www.googleapis.com/auth/drive.file"};

    /**
     * Both methods hand the JSON conversion to the database controller. A throw from either one
     * ends the transfer as a failure.
     */
    private void dbTOFile(FileOutputStream localDbJsonFile) throws Exception { Controller.getInstance().writeBackup(localDbJsonFile); }
    private void fileTODB(File remoteJsonToDbFile) throws Exception { Controller.getInstance().readBackup(remoteJsonToDbFile); }

    /**
     * The context must be a FragmentActivity, because auto-managed sign-in casts it to one.
     * Otherwise the constructor throws ClassCastException.
     */
    public BackupManager(Activity context) {
        this.context = context;

        File f = new File(backFileRootPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        // Touches outside the dialog do not close it, so it stays on screen until the task hides
        // it.
        mProgress = new ProgressDialog(context);
        mProgress.setCanceledOnTouchOutside(false);
        // Initialize credentials and service object.
        mCredential = GoogleAccountCredential.usingOAuth2(
                context.getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // Every Drive request uses the credential returned by GoogleSignInStandIn.credential, not
        // the one built just above.
        mCredential = GoogleSignInStandIn.credential(mCredential);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client connects and disconnects with the activity's lifecycle. A connection failure
        // is only logged and does not stop a later request.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((FragmentActivity) context, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        KLog.e("BackupManager","connectionResult:errorMsg:"+connectionResult.getErrorMessage()+"  "+connectionResult.toString());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Sets the success message, the failure message and the progress text that go with the chosen
     * direction. The flag is passed to each task that getResultsFromApi starts later.
     */
    public void setBackup(boolean backup) {
        this.backup = backup;
        if(backup){
            this.successfulMsg = context.getString(R.string.backup_successful);
            this.failMsg = context.getString(R.string.backup_fail);
            mProgress.setMessage(context.getString(R.string.backup_wait));
        }else {
            this.successfulMsg = context.getString(R.string.restore_backup_successful);
            this.failMsg = context.getString(R.string.restore_backup_fail);
            mProgress.setMessage(context.getString(R.string.restore_wait));
        }
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    public void getResultsFromApi() {
        // Only the first failing check is handled on each call. Its recovery path comes back here
        // through onActivityResult, which then checks the next condition.
        if (! isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            // Example: the first five calls without an account open the account chooser; the sixth
            // only shows a failure toast.
            chooseAccountRetryCount++;
            if(chooseAccountRetryCount>5){
                Toast.makeText(context,R.string.choose_account_fail,Toast.LENGTH_SHORT).show();
                return;
            }
            chooseAccount();
        } else if (!isDeviceOnline()) {
            Toast.makeText(context,R.string.network_error_message,Toast.LENGTH_SHORT).show();
        } else {
            // Each request gets a new cached thread pool and takes the backup flag as it is at
            // this moment.
            new MakeRequestTask(mCredential,backup).executeOnExecutor(Executors.newCachedThreadPool() ,new Void[0]);
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Starts the Google sign-in flow so the user can choose an account.
     */
    private void chooseAccount() {
        // When GoogleSignInStandIn.isOn() is true, its result goes straight into onActivityResult
        // under request code 9001, and no sign-in screen opens.
        if (GoogleSignInStandIn.isOn()) { onActivityResult(9001, Activity.RESULT_OK, GoogleSignInStandIn.signInResult()); return; }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result goes to the host activity. The activity has to pass it on to onActivityResult
        // here with request code 9001.
        context.startActivityForResult(signInIntent, 9001);
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     * @return true if Google Play Services is available and up to
     *     date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        // When GoogleSignInStandIn.isOn() is true, the Play services check is skipped entirely.
        if (GoogleSignInStandIn.isOn()) { return true; }
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(context);
        // If the error cannot be resolved by the user, no dialog appears and the request simply
        // stops.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }



    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Request code 1002 sends the dialog's outcome to the matching case in onActivityResult.
        Dialog dialog = apiAvailability.getErrorDialog(
                context,
                connectionStatusCode,
                1002);
        dialog.show();
    }

    /**
     * Handles the three request codes this class starts with: 1002 from the Play services dialog,
     * 9001 from sign-in, and 1001 from the authorization screen. Each successful case retries
     * getResultsFromApi.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                } else {
                    Toast.makeText(
                            context,
                            "This app requires Google Play Services. "
                            +"Please install Google Play Services on your device and relaunch this app.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 9001:
                // Null data retries the request. That retry counts toward the five-attempt account
                // limit.
                if(data==null){
                    getResultsFromApi();
                    return;
                }
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On success the account name is saved under "accountName" in the activity's
                // private preferences and set on the credential. The retry then passes the account
                // check.
                if (resultCode == Activity.RESULT_OK&&result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    Account account = acct.getAccount();
                    if (account == null) {
                        getResultsFromApi();
                        return;
                    }
                    SharedPreferences settings = context.getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("accountName", account.name);
                    editor.apply();
                    mCredential.setSelectedAccount(account);
                    getResultsFromApi();
                }else{
                    Toast.makeText(context,R.string.choose_account_fail,Toast.LENGTH_SHORT).show();
                }


                break;
            // Reached after the user answers the authorization screen opened by onCancelled. Only
            // an approval retries the request.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    public void destroy() {
        // Auto-management is stopped only if the client is connected at this point.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && context != null) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) context);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * An asynchronous task that handles the Drive API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built with the credential that was current when the task was created.
         */
        private Drive mService = null;
        /**
         * Set only when doInBackground catches an exception; onCancelled reads it.
         */
        private Exception mLastError = null;
        private boolean isBackup=true;

        MakeRequestTask(GoogleAccountCredential credential, boolean backup) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The root URL comes from a system property and falls back to the Drive default root
            // URL when the property is unset.
            mService = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Note")
                    .setRootUrl(System.getProperty("notes.stub.server", Drive.DEFAULT_ROOT_URL))
                    .build();
            this.isBackup = backup;
            // Recorded as soon as the task is created, before its outcome is known. The last
            // successful backup time is stored separately, in onPostExecute.
            Preferences.setLong("key_backup_time", System.currentTimeMillis());
        }

        /**
         * Background task to call Drive API.
         * @param params no parameters needed for this task.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Restore path: find the newest backup, download it to the temporary file, import
                // it into the database, then delete the file.
                if(isBackup) {
                    return uploadFile();
                }else{
                    com.google.api.services.drive.model.File backupFile = getBackupFile();
                    // With no backup on Drive, the failure toast changes to a message asking the
                    // user to back up first.
                    if (backupFile == null) {
                        failMsg = context.getString(R.string.please_back_up_first);
                        return false;
                    }
                    File localFile = new File(remoteJsonToDbFile);
                  downloadBackupFile(backupFile.getId(),localFile);
                    fileTODB(localFile);
                    localFile.delete();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                mLastError = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // exception can lead to a recovery step.
                cancel(true);
                return false;
            }
        }

        /**
         * Returns false if the export fails or leaves no local file. A Drive error is thrown to
         * doInBackground.
         */
        private Boolean uploadFile() throws IOException {
            File localFile = new File(localDbJsonFile);
            FileOutputStream fileOutputStream = new FileOutputStream(localFile);
            try {
                dbTOFile(fileOutputStream);
            } catch (Exception e) {
                fileOutputStream.close();
                e.printStackTrace();
                return false;
            }
            fileOutputStream.close();
            if(!localFile.exists()){return false;}
            // File's metadata.
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName("note_backup_file.json");
            List<String> parents = Collections.singletonList("appDataFolder");
            fileMetadata.setParents(parents);

            // File's content.
            FileContent mediaContent = new FileContent("application/json", localFile);
            Drive.Files.Create request = mService.files().create(fileMetadata,mediaContent);

            // Look up the previous backup before uploading, so it can be removed afterwards.
            com.google.api.services.drive.model.File backupFile = getBackupFile();
	        com.google.api.services.drive.model.File newBackupFile = request.execute();
            // Only one earlier backup is deleted: the newest one found before the upload. A first
            // backup has nothing to delete.
            if(newBackupFile !=null&&backupFile!=null){
                mService.files().delete(backupFile.getId()).execute();
            }
            localFile.delete();
            return true;
        }


        /**
         * Example: if the files, oldest first, are A named "x", then B and C both named
         * "note_backup_file.json", the reverse scan returns C.
         */
        private com.google.api.services.drive.model.File getBackupFile() throws IOException {
            FileList result = mService.files().list()
                    .setSpaces("appDataFolder")
                    .setOrderBy("createdTime")
                    .execute();

            List<com.google.api.services.drive.model.File> files = result.getFiles();

            // Newest matching backup wins.
            for(int i = files.size()-1;i>=0;i--){
                com.google.api.services.drive.model.File file = files.get(i);
                if("note_backup_file.json".equals(file.getName())){
                    return file;

                }
            }
            return null;
        }
        /**
         * The stream is closed in every case. A failed download throws; otherwise the method
         * returns true.
         */
        private boolean downloadBackupFile(String backupFileId, File localFile) throws IOException {
            FileOutputStream os = new FileOutputStream(localFile);
            try {
                mService.files().get(backupFileId).executeMediaAndDownloadTo(os);
            } finally {
                os.close();
            }
            return true;
        }


        @Override
        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs only when the task was not cancelled. Cancelled tasks go to onCancelled.
            mProgress.hide();
            if (result) {
                Toast.makeText(context, successfulMsg, Toast.LENGTH_SHORT).show();
                if(isBackup) {
                    // The time of the last successful backup is recorded for backups only, never
                    // for restores.
                    Preferences.setLong("key_last_backup_time",System.currentTimeMillis());
                }
            } else {
                Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            mProgress.hide();
            // Errors the user can fix open recovery screens. Every other error only shows the
            // failure message.
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    context.startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            1001);
                } else {
                    Toast.makeText(context,failMsg,Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,failMsg,Toast.LENGTH_SHORT).show();
            }
        }
    }



}
