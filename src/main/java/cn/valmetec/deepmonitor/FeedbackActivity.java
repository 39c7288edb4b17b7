/*
 * Shows the user feedback screen, titled with the userfeedback string, with nothing beyond
 * BaseActivity's session tracking.
 */
package cn.valmetec.deepmonitor;

import android.os.Bundle;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.titleBar);
        titleLayout.setTitle(getString(R.string.userfeedback));
    }
}
