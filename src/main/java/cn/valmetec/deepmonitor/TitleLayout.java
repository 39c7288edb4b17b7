/*
 * Provides a title bar view that inflates the title layout into itself and wires its two buttons.
 * Back finishes the hosting activity; exit turns off auto login, opens the login screen and clears
 * the stored login state. setTitle changes the shown text.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmetec.deepmonitor.Models.UserSession;

public class TitleLayout extends LinearLayout
{
    TextView titleText;
    ImageView backButton;
    ImageView exitButton;
    Context context;


    public TitleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title, this);
        this.context = context;

        titleText = (TextView)findViewById(R.id.title_text);
        backButton = (ImageView)findViewById(R.id.title_back);
        exitButton = (ImageView)findViewById(R.id.title_exit);

        //back button click handler
        backButton.setOnClickListener(new View.OnClickListener() {
            // The cast requires this view to sit in an Activity context.
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        //exit button click handler
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets mAutoLogin to 0 in the "data" preferences; commit writes synchronously
                // before the login screen is started.
                SharedPreferences preferences = TitleLayout.this.context.getSharedPreferences("data", Context.MODE_APPEND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("mAutoLogin", 0);
                editor.commit();

                Intent intent = new Intent(TitleLayout.this.context, LoginActivity.class);
                TitleLayout.this.context.startActivity(intent);
                // Resets the shared login flag and session; the current activity is not finished
                // here.
                MainActivity.loginFlag = 0;
                UserSession.clear();
            }
        });
    }

    public void setTitle(String text)
    {
        titleText.setText(text);
    }
}
