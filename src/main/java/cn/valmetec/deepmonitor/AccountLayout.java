/*
 * Compound view that inflates account_layout into itself as its children when it is created from
 * XML.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountLayout extends LinearLayout {
    public AccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.account_layout, this);
        TextView textView = (TextView)findViewById(R.id.text_test);
    }
}
