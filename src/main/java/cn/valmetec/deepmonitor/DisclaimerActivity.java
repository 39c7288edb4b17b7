/*
 * Shows the disclaimer and records whether the user agreed. The checkbox listener and
 * next_activity both set the static consentState, 0 for accepted and 1 for refused. next_activity
 * stores that value under 'content' in the data preferences, sets LoginActivity.startupState to 1
 * and moves on to LoginActivity. refuse_activity only closes the screen.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class DisclaimerActivity extends BaseActivity {

    private CheckBox agreeBox;

    /**
     * Starts as refused (1) until the box is checked.
     */
    public static int consentState = 1;

    public static int consentAccepted = 0;

    public static int consentRefused = 1;

    /**
     * Rereads the checkbox at tap time, so the stored value matches what is ticked then.
     * LoginActivity starts even when the box is unticked.
     */
    public void next_activity(View view){
        SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if(agreeBox.isChecked()){
            consentState = consentAccepted;
        }else{
            consentState = consentRefused;
        }
        editor.putInt("content", consentState);
        editor.apply();
        LoginActivity.startupState = 1;
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    public void refuse_activity(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        agreeBox = (CheckBox) findViewById(R.id.checkbox);
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    consentState = consentAccepted;
                }else {
                    consentState = consentRefused;
                }
            }
        });
    }
}
