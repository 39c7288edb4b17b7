/*
 * Resets a forgotten password from a phone number typed on the screen and an SMS code. The
 * get-code button checks the number, then starts SendCodeTask and a CodeCountdownTask that
 * disables the button for five minutes. The reset button checks the number again and starts
 * ResetPasswordTask. All three tasks run on AsyncTask's thread pool and report back on the UI
 * thread through toasts, a successful reset opens the login screen, and onDestroy cancels the
 * latest countdown.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valmetec.deepmonitor.Models.ApiResult;
import cn.valmetec.deepmonitor.api.ServerApi;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity {

    @Bind(R.id.titleBar)
    TitleLayout titlebar;
    @Bind(R.id.telephone)
    EditText mTelephone;
    @Bind(R.id.validation_code)
    EditText mValidationCode;
    @Bind(R.id.get_validation_code)
    Button mGetValidationCode;
    @Bind(R.id.reset_password)
    Button mResetPassword;
    @Bind(R.id.error_tip)
    TextView mErrorTip;
    private CodeCountdownTask countdownTask;

    /**
     * Callers open this screen through this helper, which needs only a Context.
     */
    public static void startResetPassword(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * For example "13912345678" matches, while a 10-digit number or one starting with 12 does not;
     * the pattern is compiled again on each call.
     */
    private boolean isValidPhone(String phone) {
        // 11-digit mobile number with a known carrier prefix
        return Pattern.compile("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17([0,1,6,7,8]))|(18[0-2,5-9]))\\d{8}$")
                .matcher(phone).matches();
    }

    private boolean isValidCode(String code) {
        return true;
    }

    /**
     * Empty messages are skipped, so a server failure carrying an empty message shows nothing.
     */
    private void showToast(String msg){
        if (!"".equals(msg)){
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);
        titlebar.setTitle("重置密码");
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the countdown's sleeping thread, its loop exits through the
        // catch, and AsyncTask skips onPostExecute for a cancelled task, so the button is not
        // touched after destroy.
        if (countdownTask != null) countdownTask.cancel(true);
        super.onDestroy();
    }

    @OnClick(R.id.get_validation_code)
    public void requestServerSendCode() {
        String phone = mTelephone.getText().toString();
        if(isValidPhone(phone)) {
            // The send and the countdown run in parallel on the pool, so the countdown starts
            // whether or not the send succeeds.
            new SendCodeTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // executeOnExecutor runs onPreExecute on this thread before returning, so the button
            // is already disabled here; the cast is needed because the call returns the task typed
            // as AsyncTask.
            countdownTask = (CodeCountdownTask) new CodeCountdownTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast("无效的手机号码！");
        }
    }

    @OnClick(R.id.reset_password)
    public void requestServerResetPassword() {
        String phone = mTelephone.getText().toString();
        String code = mValidationCode.getText().toString();
        // The phone check comes first; on failure focus moves to the phone field for correction.
        if(isValidPhone(phone)) {
            if(isValidCode(code)) {
                new ResetPasswordTask(phone, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showToast("验证码格式错误！");
                mValidationCode.requestFocus();
            }
        } else {
            showToast("无效的手机号码！");
            mTelephone.requestFocus();
        }
    }

    /**
     * Asks the server to send a code to the typed number and reports the outcome.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, ApiResult> {
        private String phone;

        public SendCodeTask(String phone) {
            this.phone = phone;
        }
        
        @Override
        protected ApiResult doInBackground(Void... params) {
            return requestSmsCode(params);
        }
        
        @Override
        protected void onPostExecute(ApiResult res) {
            showSendCodeResult(res);
        }
        
        protected ApiResult requestSmsCode(Void... params) {
            ServerApi serviceAPI = new ServerApi();
            return serviceAPI.getSmsVerCode(phone);
        }
        
        /**
         * Null means the request produced no result and is shown as a network error; otherwise the
         * success flag picks between the masked-number confirmation, e.g. "13912345678" shown as
         * "139****5678", and the server's message. The mask needs 11 characters, which
         * isValidPhone guarantees before this task starts.
         */
        protected void showSendCodeResult(ApiResult res) {
            if (res != null) {
                if (res.getSuccess()) {
                    String msg = "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7, 11);
                    showToast(msg);
                } else {
                    showToast(res.getMessage());
                }
            } else {
                showToast("网络错误");
            }
        }
    }

    /**
     * Keeps the button disabled while counting 300 down to 1, once per second. It holds one pool
     * thread for up to five minutes, or until the screen is destroyed.
     */
    private class CodeCountdownTask extends AsyncTask<Void, Integer, Void> {
        private Integer secondsLeft = 5 * 60; //seconds

        @Override
        protected void onPreExecute() {
            mGetValidationCode.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            return runCountdown(unused);
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateCountdownText(progress);
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            onCountdownFinished(unused);
        }
        
        /**
         * The count is published before each sleep, so the label reads 300 first and 1 last; any
         * exception, including the interrupt from cancel, ends the loop early.
         */
        protected Void runCountdown(Void... unused) {
            try {
                while (secondsLeft > 0){
                    publishProgress(secondsLeft);
                    Thread.sleep(1000);
                    secondsLeft -= 1;
                }
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Runs only after an uncancelled countdown and restores the label and clickability.
         */
        protected void onCountdownFinished(Void unused) {
            mGetValidationCode.setText("获取验证码");
            mGetValidationCode.setClickable(true);
        }

        protected void updateCountdownText(Integer... progress) {
            mGetValidationCode.setText("获取验证码(" + progress[0] +")");
        }
    }

    /**
     * Sends the typed number and code to the server in the background and maps the numeric result
     * to a message.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, Integer> {
        // 1, SuccessToReset
        // 2, WrongValidationCode
        // 3, ValidationCodeTimeout
        // 4, NoSuchUser
        // 5, Failed
        private String phone;
        private String code;

        public ResetPasswordTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
        
        @Override
        protected void onPreExecute() {
            mResetPassword.setClickable(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return resetPassword(params);
        }
        
        @Override
        protected void onPostExecute(Integer res) {
            showResetResult(res);
        }
        
        protected Integer resetPassword(Void... params) {
            // Starting at 5 means any exception from the client or the call is reported as the
            // generic failure.
            Integer res = 5;
            try {
                ServerApi serviceAPI = new ServerApi();
                res = serviceAPI.resetPassword(phone, code);
            } catch (Exception ex) {
            }
            return res;
        }
        
        protected void showResetResult(Integer res) {
            // Re-enables the button disabled in onPreExecute before any branch runs; a value
            // outside 1 to 5 shows nothing.
            mResetPassword.setClickable(true);
            if (res == 1) {
                // Success uses the activity itself as context for both the toast and opening the
                // login screen.
                Toast.makeText(ResetPasswordActivity.this, "重置密码成功",Toast.LENGTH_LONG).show();
                LoginActivity.start(ResetPasswordActivity.this);
            } else if (res == 2) {
                showToast("验证码错误!");
            } else if (res == 3) {
                showToast("验证码超时!");
            } else if (res == 4) {
                showToast("无此用户!");
            } else if (res == 5) {
                showToast("重置失败,请重试!");
            }
        }
    }
}
