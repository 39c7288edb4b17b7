/*
 * Shows the app's cache size and lets the user clear it. The clear button wipes CacheUtils' cache
 * and empties stored vehicle work through VehicleWorkDbHelper. It also resets the saved auto-login
 * flag and credentials in the data preferences. It then shows the recomputed size and a toast.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.CacheUtils;
import cn.valmetec.deepmonitor.Helpers.VehicleWorkDbHelper;

public class CacheActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache);
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.titleBar);
        titleLayout.setTitle("清除缓存");
        final TextView cache = (TextView) findViewById(R.id.cache_size);
        final Context context = getApplicationContext();
        try {
            // If measuring throws, the text view keeps its layout text.
            cache.setText(CacheUtils.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button clear_btn = (Button) findViewById(R.id.clear_btn);
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CacheUtils.clearCache(getApplicationContext());

                VehicleWorkDbHelper vehicleWorkDbHelper = new VehicleWorkDbHelper(getApplicationContext(), null);
                vehicleWorkDbHelper.clearVehicleWork();

                try {
                    String s = CacheUtils.getTotalCacheSize(getApplicationContext());
                    // Clearing also ends auto-login: mAutoLogin becomes 0 and name and pass become
                    // empty.
                    SharedPreferences pref = getSharedPreferences("data", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("mAutoLogin", 0);
                    editor.putString("name", "");
                    editor.putString("pass", "");
                    editor.apply();
                    cache.setText(s);
                    Toast.makeText(CacheActivity.this.getApplicationContext(), "清理成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(CacheActivity.this.getApplicationContext(), "清理失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
