/*
 * Runs the sign-in screen. At creation it may redirect to the disclaimer page or, when auto-login
 * was saved, open the main page, and it then wires the form, fills in saved credentials, starts
 * push registration and checks the version. A sign-in tap stores the auto-login choice, then
 * either starts a lockout countdown after repeated failures or validates the input and runs
 * LoginTask in the background. LoginTask logs each attempt to the server with the IP and, when
 * known, a geocoded address, then acts on the returned status. The loginTask and failCount fields
 * are shared between the form handlers and these tasks.
 */
package cn.valmetec.deepmonitor;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmetec.deepmonitor.Helpers.ClickThrottle;
import cn.valmetec.deepmonitor.Helpers.GpsConverter;
import cn.valmetec.deepmonitor.Helpers.NetworkUtils;
import cn.valmetec.deepmonitor.Helpers.PrivateFileStore;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.RegionInfo;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.api.ServerApi;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * When nonzero, onCreate skips the disclaimer check and goes straight to auto-login handling
     * and form setup.
     */
    public static int startupState = 0;

    // UI references.
    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private View progressView;
    private View loginForm;
    private TextView tipView;
    private Button signInButton;
    private ImageView passwordEye;

    private TextView forgetPasswordLink;

    private LinearLayout rootLayout;
    private LinearLayout logoLayout;

    // 1 if auto login is checked, else 0.
    private int autoLogin;

    private PrivateFileStore localFileStore;
    /**
     * Non-null while a login request is in flight; attemptLogin refuses to start another, and
     * handleLoginResult and onCancelled set it back to null.
     */
    private LoginTask loginTask = null;
    /**
     * Incremented after every login result and reset to 0 on success or when the countdown ends;
     * at 5 or more the sign-in button starts the countdown instead of logging in.
     */
    private Integer failCount = 0;

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    /**
     * Converts the GPS fix to Baidu coordinates and reverse-geocodes it asynchronously. The
     * callback gets the empty string when the location or result is missing or the search reports
     * an error, otherwise the address, and the geocoder is destroyed once the result arrives.
     */
    private void requestAddress(Location location, AddressCallback callback) {
        SDKInitializer.initialize(getApplicationContext());
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(GpsConverter.convertToBaidu(
                        new LatLng(location.getLatitude(), location.getLongitude()))));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) { }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if(location == null || reverseGeoCodeResult == null
                        || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) callback.onAddressResolved("");
                else
                    callback.onAddressResolved(reverseGeoCodeResult.getAddress());
                geoCoder.destroy();
            }
        });
    }

    private void setUsernameSuggestions(List<String> emails) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emails);

        usernameInput.setAdapter(adapter);
    }

    /**
     * Only the length is checked: exactly 11 characters passes, so a 10- or 12-character entry is
     * rejected whatever it contains.
     */
    private boolean isUsernameValid(String username) {
        return username.length() == 11;
    }

    private boolean isPasswordValid(String password) {
        // At least 4 characters: "123" fails and "1234" passes.
        return password.length() >= 4;
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The spinner is set visible before the fade so a fade-in can be seen; the end
            // listener applies the final visibility again once the alpha animation completes.
            progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void openMainIfAutoLogin() {
        // Reads the flag that the sign-in button stores under mAutoLogin. When it is 1, the main
        // page opens and this activity finishes, but onCreate still builds the form afterwards;
        // the version check there is skipped through isFinishing.
        SharedPreferences settings = getSharedPreferences("data", Context.MODE_PRIVATE);
        int autoLoginStat = settings.getInt("mAutoLogin", 0);
        if (autoLoginStat == 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Clear the main page's login flag.
            MainActivity.loginFlag = 0;
        }
    }

    private void loadContacts() {

        if (!checkContactsPermission()) {
            return;
        }

        // Loader id 0 with this activity as callbacks; the rows arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Returns true below Android M or when READ_CONTACTS is already granted. Otherwise it asks for
     * the permission, directly or from the rationale action, with request code 0 and returns
     * false, and loading resumes in onRequestPermissionsResult if the user grants it.
     */
    private boolean checkContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    Snackbar.make(usernameInput, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
                }
                return false;
            }

            return true;
        }
        return true;
    }

    private Location findLastKnownLocation() {
        Location currentBestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers count. GPS is preferred, and the network fix is used when GPS
            // is enabled but has no cached fix or when GPS is disabled; with neither enabled, the
            // result is null.
            List<String> providers = locationManager.getProviders(true);

            if(providers.contains(LocationManager.GPS_PROVIDER)) {
                currentBestLocation =
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if((currentBestLocation == null) && providers.contains(LocationManager.NETWORK_PROVIDER)){
                    currentBestLocation =
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);}
            }
            else if(providers.contains(LocationManager.NETWORK_PROVIDER)) {
                currentBestLocation =
                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            else return null;
        }
        catch(SecurityException e) { }
        // A SecurityException from missing location permission leaves the result null, so callers
        // only need a null check.
        return currentBestLocation;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid username, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Check for repetition
        if (loginTask != null) {
            // A login request is already running, so this tap must not start a parallel one.
            return;
        }

        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();


        boolean cancel = false;
        // focusView ends on the last invalid field checked, so a bad username takes focus over a
        // bad password.
        View focusView = null;

        // Check for a valid password
        if (!isPasswordValid(password)) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid username
        if (TextUtils.isEmpty(username)) {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            cancel = true;
        }
        // An empty username also fails this length check, so the error it shows becomes the
        // invalid-username text rather than the required-field one.
        if(!isUsernameValid(username)) {
            usernameInput.setError(getString(R.string.error_username_invalid));
            focusView = usernameInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // rememberMe is always true from here. loginTask is assigned before execute, so the
            // repetition guard above sees it at once.
            loginTask = new LoginTask(username, password, true);
            loginTask.execute((Void) null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the device owner's profile rows of the email MIME type with primary addresses
        // first, projecting ProfileQuery.PROJECTION.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.PROJECTION, ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(android.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        addEmailsToAutoComplete(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the contacts request in checkContactsPermission; exactly one
        // granted result retries loading.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            }
        }
    }

    private interface ProfileQuery {
        /**
         * Column order matters: addEmailsToAutoComplete reads index 0, the email address.
         */
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };

    }

    /**
     * Locks sign-in after repeated failures. It greys and disables the button, shows the tip view
     * and updates a retry prompt once per second, then enables the button again and clears
     * failCount.
     */
    public class CountdownTask extends AsyncTask<Void, Integer, Void>
    {
        private Integer secondsLeft = 10;

        protected Void runCountdown(Void... v) {
            // Counts from 10 down to 0 inclusive, so 11 ticks are published and the lockout lasts
            // about 11 seconds; any exception while sleeping breaks the loop early.
            while(secondsLeft >= 0) {
                try {
                    publishProgress(secondsLeft);
                    Thread.sleep(1000L);
                    secondsLeft--; }
                catch (Exception e) {
                    break;}
            }
            return null;
        }

        protected void onCountdownFinished(Void v) {
            signInButton.setEnabled(true);
            signInButton.setTextColor(Color.WHITE);
            tipView.setVisibility(View.GONE);
            // Clearing failCount lets the next tap attempt a real login again.
            failCount = 0;
        }

        protected void showCountdownTick(Integer... secondsLeft) {
            // Runs on the UI thread through onProgressUpdate and puts the remaining seconds into
            // the retry prompt.
            tipView.setText("请在" + secondsLeft[0].toString() + "秒后重试！"); }

        @Override
        protected Void doInBackground(Void... params) {
            return runCountdown(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCountdownFinished(result);
        }

        @Override
        protected void onPreExecute() {
            signInButton.setEnabled(false);
            signInButton.setTextColor(Color.rgb(128, 128, 128));
            if(tipView.getVisibility() == View.GONE)
                tipView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showCountdownTick(values);
        }
    }

    /**
     * Sleeps 200 ms off the UI thread, then on the UI thread scrolls scroll_panel to y = 1000.
     */
    public class ScrollTask extends AsyncTask<Void, Void, Void> {
        protected Void pause(Void... v) {
            try {
                Thread.sleep(200L); }
            catch(Exception e) {}
            return null;
        }

        protected void scrollToEnd(Void v) {
            ScrollView scrollPanel = (ScrollView) findViewById(R.id.scroll_panel);
            scrollPanel.scrollTo(0, 1000); }

        @Override
        protected Void doInBackground(Void... params) {
            return pause(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollToEnd(result);
        }

    }

    /**
     * Sends one record of a login attempt without waiting on it; the result is always true and
     * onLogSent ignores it.
     */
    public class LoginLogTask extends AsyncTask<Void, Void, Boolean> {

        String username;
        String ipAddress;
        String address;
        String coordinates;
        String loginStatus;

        LoginLogTask(String _username, String _ipAddress,
                     String _address, String _coordinates, String _loginStatus) {
            username = _username;
            ipAddress = _ipAddress;
            address = _address;
            coordinates = _coordinates;
            loginStatus = _loginStatus;
        }

        protected Boolean sendLoginLog(Void... v) {
            ServerApi serverApi = new ServerApi();
            serverApi.addLoginLog(username, ipAddress, address, coordinates, loginStatus);
            return true;
        }

        protected void onLogSent(Boolean success) { }

        @Override
        protected Boolean doInBackground(Void... v) {
            return sendLoginLog(v);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLogSent(success);
        }
    }

    /**
     * Sends the credentials on a background thread and passes the returned UserProfile to
     * handleLoginResult on the UI thread.
     */
    public class LoginTask extends AsyncTask<Void, Void, UserProfile> {

        private final String username;
        private final String password;
        private final Boolean rememberMe;

        LoginTask(String _username, String _password, Boolean _rememberMe) {
            username = _username;
            password = _password;
            rememberMe = _rememberMe;
        }

        protected UserProfile authenticate(Void... param) {
            ServerApi serverApi = new ServerApi();
            return serverApi.ownerLogIn(username, password, rememberMe);
        }

        /**
         * Clears loginTask first so the form accepts a new attempt, then logs the attempt and acts
         * on up.status.
         */
        protected void handleLoginResult(final UserProfile up) {
            loginTask = null;
            showProgress(false);

            // With a location, the log waits for the reverse geocode and records coordinates as
            // "latitude;longitude", e.g. "31.23;121.47"; without one, address and coordinates are
            // sent empty.
            Location currentLocation = findLastKnownLocation();
            if(currentLocation != null) {
                requestAddress(currentLocation, new AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        new LoginLogTask(username, NetworkUtils.getLocalIpAddress(),
                                address, currentLocation.getLatitude() +";" +
                                currentLocation.getLongitude(), up.status.toString()).execute();
                    }
                });
            }

            else new LoginLogTask(username, NetworkUtils.getLocalIpAddress(),
                    "", "", up.status.toString()).execute();

            // Counted for every result, but the success branch resets it at once, so only other
            // statuses build toward the lockout at 5.
            failCount++;

            // Status 1 saves the typed username, plus the password when auto-login is ticked. It
            // stores the profile in the application object and in the private local file, flags
            // the main page as freshly logged in, and replaces this screen with it.
            if (up.status == 1) {failCount = 0;
                saveCredentials();

                ((LocalDataSetApp) getApplication()).setCurrentUser(up);
                localFileStore.writeFile(up.toJson(), getString(R.string.LOCALFILE_NAME));

                tipView.setVisibility(View.GONE);

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                MainActivity.loginFlag = 1;
                startActivity(intent);
                LoginActivity.this.finish();
            }
            else if (up.status == 2) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("该用户名不存在！");
            }
            else if (up.status == 3) {
                tipView.setVisibility(View.GONE);
                passwordInput.setError(getString(R.string.error_incorrect_password));
                passwordInput.requestFocus();
            }
            else if (up.status == 4) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("该用户名异常，请联系管理员!");
            }
            else if (up.status == 5) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("新用户配置失败，请重试！");
            }
            else if (up.status == 6) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("无登陆权限！");
            }
            else if (up.status == 7) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("该用户异常，请联系管理员!");
            }
        }

        @Override
        protected UserProfile doInBackground(Void... params) {
            return authenticate(params);
        }

        @Override
        protected void onCancelled() {
            // Mirrors the start of handleLoginResult, so a cancelled request also unlocks the form
            // and hides the spinner.
            loginTask = null;
            showProgress(false);
        }

        @Override
        protected void onPostExecute(UserProfile up) {
            handleLoginResult(up);
        }
    }

    /**
     * Fetches version and notice information from the server, then on the UI thread offers an
     * update dialog and shows the notice.
     */
    public class VersionCheckTask extends AsyncTask<Void, Integer, RegionInfo> {

        protected RegionInfo fetchVersionInfo(Void... params) {
            ServerApi serverApi = new ServerApi();
            return serverApi.getVersionInfo();
        }

        protected void onUpdateProgress(Integer... values) { }

        protected void showVersionUpdate(RegionInfo result) {
            if(result != null) {
                String aboutInfo = getResources().getString(R.string.about3);
                // The local version is the text after the first "V" in the about3 string, e.g.
                // "App V1.2.0" gives "1.2.0".
                String version = aboutInfo.split("V")[1];
                if((result.getVersion() != null) && !result.getVersion().isEmpty()) {
                    String serverVersion = result.getVersion();
                    // Any difference opens the dialog, not only a newer server version: local
                    // "1.2.0" against server "1.1.0" still prompts.
                    if (!serverVersion.equals(version)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("版本更新");
                        String defaultText = "最新版本" + serverVersion;
                        String resultStr = result.getUpdateMessage();
                        // The server's update message is preferred; the default text names the
                        // server version.
                        String message = ((resultStr == null) || resultStr.isEmpty()) ?
                                defaultText : resultStr;
                        builder.setMessage(message);
                        // The dialog closes only through its two buttons. The positive one
                        // downloads the package through AboutActivity.downloadApk and prints any
                        // failure, and the negative one just dismisses.
                        builder.setCancelable(false);
                        builder.setPositiveButton("立即下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try { AboutActivity.downloadApk(LoginActivity.this);
                                        } catch (Exception e) { e.printStackTrace(); }
                                    }
                                });
                        builder.setNegativeButton("稍后再说",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) { }
                                });
                        builder.show();
                    }
                }

                // The notice is shown whenever the server sends one, whatever the version
                // comparison gave.
                String noticeText = result.getNotice();
                if((noticeText != null) && !noticeText.isEmpty()) {
                    TextView noticeView = (TextView) findViewById(R.id.notice);
                    noticeView.setText(noticeText);
                }
            }
        }

        @Override
        protected RegionInfo doInBackground(Void... voids) {
            return fetchVersionInfo(voids);
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onUpdateProgress(values);
        }

        @Override
        protected void onPostExecute(RegionInfo result) {
            showVersionUpdate(result);
        }

        }

    /**
     * Lets requestAddress pass the address, resolved asynchronously or empty, back to LoginTask.
     */
    public interface AddressCallback{
        void onAddressResolved(String address);
    }

    protected void loadCredentials() {

        // Fills the form from the shared "data" preferences, and missing keys give empty fields.
        // The password is non-empty only if saveCredentials stored it while auto-login was ticked.
        SharedPreferences preferences =
                getSharedPreferences("data", Context.MODE_APPEND);
        String username = preferences.getString("name", "");
        String password = preferences.getString("pass", "");
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    protected void saveCredentials() {

        SharedPreferences.Editor editor =
                getSharedPreferences("data", Context.MODE_APPEND).edit();
        editor.putString("name", usernameInput.getText().toString());
        // The password is kept only when the user ticked auto-login.
        editor.putString("pass", autoLogin == 1 ? passwordInput.getText().toString() : "");
        // commit writes synchronously, so the values are stored before the main page replaces this
        // screen.
        editor.commit();
    }

    public void addEmailsToAutoComplete(Loader<android.database.Cursor> cursorLoader, android.database.Cursor cursor) {
        // Use the cursor to add consumer email addresses to username field
        List<String> emails = new ArrayList<>();
        // Walks every row from the first; an empty cursor is already after the last row, which
        // gives an empty suggestion list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        setUsernameSuggestions(emails);
    }

    public void initPushService(){
        // Registers with the push service, then tags this device "drivers".
        PushManager.startWork(getApplicationContext(), 0,
                "YOUR_BAIDU_PUSH_API_KEY");
        List<String> tags = new ArrayList<String>() {{ add("drivers"); }};
        PushManager.setTags(getApplicationContext(), tags); }

    // Returns 0 after opening the disclaimer page, else 1.
    public int showDisclaimerIfNeeded() {
        int consentGiven = 0;
        SharedPreferences s = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The stored value defaults to DisclaimerActivity.consentState when never saved; only a
        // value equal to consentRefused opens the disclaimer page and finishes this activity.
        int consent = s.getInt("content", DisclaimerActivity.consentState);
        if (DisclaimerActivity.consentRefused == consent) {
            startActivity(new Intent(this, DisclaimerActivity.class));
            finish();}
        else consentGiven = 1;

        return consentGiven;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A nonzero startupState skips the disclaimer check entirely; otherwise the screen is
        // built only when showDisclaimerIfNeeded did not redirect.
        if((startupState != 0) || (showDisclaimerIfNeeded() != 0)) {
            // May finish this activity and open the main page, but the setup below still runs.
            openMainIfAutoLogin();
            setContentView(R.layout.activity_login);

            getSupportActionBar().hide();

            // Set up the login form.
            usernameInput = (AutoCompleteTextView) findViewById(R.id.username);
            passwordInput = (EditText) findViewById(R.id.password);
            passwordEye = (ImageView) findViewById(R.id.password_eye);
            passwordEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The eye icon's selected state tracks visibility: selected means the password
                    // shows as plain text.
                    if (passwordEye.isSelected()) {
                        passwordEye.setSelected(false);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        passwordEye.setSelected(true);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
            // Must run after usernameInput and passwordInput are bound, since it writes into both.
            loadCredentials();
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Logs in from the keyboard's login action or from a hardware Enter, which
                    // reports IME_NULL.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            signInButton = (Button) findViewById(R.id.user_sign_in_button);
            signInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The auto-login choice is saved on every tap, even a throttled or locked-out
                    // one, and openMainIfAutoLogin reads it on the next start.
                    SharedPreferences autoLoginPreferences =
                            getSharedPreferences("data", Context.MODE_APPEND);
                    SharedPreferences.Editor autoLoginCache = autoLoginPreferences.edit();
                    autoLoginCache.putInt("mAutoLogin", autoLogin);
                    autoLoginCache.apply();

                    // Ignores taps that come too soon after the previous one under the same key.
                    if (ClickThrottle.isClickTooFast("mSignInButton")) {
                        return; }

                    else if(failCount >= 5) new CountdownTask().execute();
                    else attemptLogin();
                }
            });

            // autoLogin starts at 0 and changes only when the box is toggled.
            CheckBox checkBox = (CheckBox) findViewById(R.id.auto_login);
            CheckBox.OnCheckedChangeListener checkBoxListener = new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        autoLogin = 1;
                    } else {
                        autoLogin = 0;
                    }
                }
            };
            checkBox.setOnCheckedChangeListener(checkBoxListener);

            forgetPasswordLink = (TextView) findViewById(R.id.forget_password);
            forgetPasswordLink.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ResetPasswordActivity.startResetPassword(LoginActivity.this);
                } });

            rootLayout = (LinearLayout) findViewById(R.id.root_ll);

            logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
            final ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();

            // Each global layout pass of the root starts another delayed scroll.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    new ScrollTask().execute(); }});
            loginForm = findViewById(R.id.user_login_form);
            // progressView must be bound before any login attempt, since showProgress uses it.
            progressView = findViewById(R.id.login_progress);
            // CountdownTask and LoginTask both write to tipView.
            tipView = (TextView)findViewById(R.id.loginTip);

            // Used to save the logged-in user to a local file.
            localFileStore = new PrivateFileStore(this);

            // Push service entry.
            initPushService();

            // Check version info and update notice, unless auto-login has already finished this screen
            if (!isFinishing()) new VersionCheckTask().execute();
        }}
    }
