/*
 * Changes the signed-in user's password using an SMS code sent to the phone number stored for the
 * current user. The get-code button starts FetchSmsCodeTask and a five-minute CountDownTimer that
 * keeps the button disabled. The update button validates the three text fields and starts
 * UpdatePasswordTask, whose numeric result picks a toast. On success the stored password and
 * session are cleared and the login screen opens; every handler assumes ButterKnife bound the
 * views in onCreate.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valmetec.deepmonitor.Helpers.ClickThrottle;
import cn.valmetec.deepmonitor.Models.ApiResult;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserSession;
import cn.valmetec.deepmonitor.api.ServerApi;

public class PwdActivity extends BaseActivity {

    @Bind(R.id.et_smscode)
    EditText etSMSCode;
    @Bind(R.id.et_newpsw)
    EditText etNewPSW;
    @Bind(R.id.et_newpsw2)
    EditText etNewPSW2;
    @Bind(R.id.btn_updatepsw)
    Button btnUpdatePSW;
    @Bind(R.id.get_validation_code)
    Button btnGetSMSCode;
    @Bind(R.id.titleBar)
    TitleLayout titleBar;

    /**
     * One timer instance serves the whole activity, counting 300 seconds in one-second ticks;
     * start restarts it from the full duration, and onDestroy cancels it so its callbacks stop
     * touching the button.
     */
    private CountDownTimer smsCountDown = new CountDownTimer(5*60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, e.g. 299500 ms remaining becomes "(299)".
            btnGetSMSCode.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
        }
        @Override
        public void onFinish() {
            btnGetSMSCode.setText("获取验证码");
            btnGetSMSCode.setClickable(true);
        }
    };

    @OnClick({R.id.get_validation_code})
    public void getSMSCodeClick(){
        // The code goes to the current user's stored number, not to anything typed on this screen.
        String phone = LocalDataSetApp.getCurrentUser().getOwnerTelNum();
        // execute() queues the fetch on AsyncTask's default serial executor, while the update task
        // runs on the thread pool.
        new FetchSmsCodeTask(phone).execute();
        // The button stays unclickable until the timer's onFinish, so a second request cannot
        // start within five minutes even when the fetch fails.
        btnGetSMSCode.setClickable(false);
        smsCountDown.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdupdate);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        titleBar.setTitle("密码更改");
    }

    @Override
    protected void onDestroy() {
        smsCountDown.cancel();
        super.onDestroy();
    }

    /**
     * A repeat call under the "updatePWD" throttle key returns before any field is read.
     */
    @OnClick(R.id.btn_updatepsw)
    public void updatePSWClick(){
        /*点击过快判断*/
        if (ClickThrottle.isClickTooFast("updatePWD")) {
            return;
        }

        String smsCode = etSMSCode.getText().toString();
        String newPSW = etNewPSW.getText().toString();
        String newPSW2 = etNewPSW2.getText().toString();
        // Checks run in a fixed order (any empty field, then mismatched new passwords, then a
        // minimum length of 4), so only the first failing rule is reported.
        if ("".equals(smsCode) || "".equals(newPSW) || "".equals(newPSW2)) {
            Toast.makeText(getApplicationContext(), "请输入完整",
                    Toast.LENGTH_SHORT).show();
        } else if (!newPSW.equals(newPSW2)) {
            Toast.makeText(getApplicationContext(), "两次输入的密码不一致",
                    Toast.LENGTH_SHORT).show();
        } else {
            // A three-character password such as "abc" puts the error on the first password field
            // and sends nothing.
            if(newPSW.length() < 4){
                etNewPSW.requestFocus();
                etNewPSW.setError(getString(R.string.error_invalid_password));
            }
            else {
                String phone = LocalDataSetApp.getCurrentUser().getOwnerTelNum();
                UpdatePasswordTask updatePasswordTask = new UpdatePasswordTask(phone, smsCode, newPSW);
                // The update button is disabled in onPreExecute and re-enabled in handleResult,
                // covering the request's whole duration.
                updatePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Carries the phone, code and new password from the UI thread to a background server call and
     * maps the numeric result back to UI actions.
     */
    private class UpdatePasswordTask extends AsyncTask<Void, Void, Integer>{
        // 1, SuccessToUpdate
        // 2, WrongValidationCode
        // 3, ValidationCodeTimeout
        // 4, Failed
        private String phone;
        private String code;
        private String newPassword;
        public UpdatePasswordTask(String phone, String code, String newPassword) {
            this.phone = phone;
            this.code = code;
            this.newPassword = newPassword;
        }

        protected Integer requestUpdate(Void... params) {
            try {
                ServerApi api = new ServerApi();
                return api.updatePassword(phone, code, newPassword);
            }
            catch (Exception ex){
                // Any exception from building the client or calling the server is reported as code
                // 4, the generic failure.
                return 4;
            }
        }

        /**
         * Runs on the UI thread through onPostExecute; a value other than 1 to 4 shows no message
         * but still re-enables the button.
         */
        protected void handleResult(Integer updatePasswordRet) {
            btnUpdatePSW.setClickable(true);
            Context context=getApplicationContext();
            if(updatePasswordRet == 1)
            {

                Toast.makeText(context, "修改密码成功", Toast.LENGTH_LONG).show();

                // 清除用户 密码信息
                SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_APPEND);
                // Blanks the "pass" entry in the "data" preferences with a synchronous commit
                // before the login screen is started.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pass", "");
                editor.commit();
                // Resetting the shared login flag and clearing UserSession make the user sign in
                // again with the new password.
                MainActivity.loginFlag = 0;
                PwdActivity.this.finish();
                UserSession.clear();
                Intent LoginIntent = new Intent(PwdActivity.this, LoginActivity.class);
                startActivity(LoginIntent);
            }
            else if(updatePasswordRet == 2)
            {
                Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
            }
            else if(updatePasswordRet == 3)
            {
                Toast.makeText(context, "验证码超时", Toast.LENGTH_LONG).show();
            }
            else if(updatePasswordRet == 4)
            {
                Toast.makeText(context, "修改密码失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(Integer updatePasswordRet) {
            handleResult(updatePasswordRet);
        }

        @Override
        protected void onPreExecute() {
            btnUpdatePSW.setClickable(false);
        }
    }

    /**
     * Requests an SMS code for the given phone in the background and reports the outcome as a
     * toast.
     */
    private class FetchSmsCodeTask extends AsyncTask<Void, Void, ApiResult>{
        private String phone;
        public FetchSmsCodeTask(String phone) {
            this.phone = phone;
        }

        protected ApiResult fetchCode(Void... vs) {
            ServerApi serviceAPI = new ServerApi();
            return serviceAPI.getSmsVerCode(phone);
        }
        /**
         * A null result is treated as a network error; a result whose success flag is false shows
         * the server's own message.
         */
        protected void showSendResult(ApiResult ret) {
            if (ret != null) {
                if (ret.getSuccess()) {
                    // The mask expects an 11-character number: "13800001111" is shown as
                    // "138****1111".
                    String msg = "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7, 11);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), ret.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                
            }
        }

        @Override
        protected ApiResult doInBackground(Void... voids) {
            return fetchCode(voids);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            showSendResult(result);
        }
    }
}
