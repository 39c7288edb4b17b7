/*
 * Shows the signed-in user's profile as read-only text. All values come from
 * LocalDataSetApp.getCurrentUser(), and the vehicle count is the size of the user's vehicle list.
 */
package cn.valmetec.deepmonitor;

import android.os.Bundle;
import android.widget.TextView;

import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;

public class PersonalActivity extends BaseActivity {

    private TextView username;
    private TextView number;
    private TextView tractorCount;
    private TextView province;
    private TextView city;
    private TextView county;
    private TextView address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // TitleLayout exposes its titleText view as a field, which is set directly here.
        TitleLayout titleLayout=(TitleLayout)findViewById(R.id.titleBar);
        titleLayout.titleText.setText(R.string.uerceter_personInfo);
        username=(TextView)findViewById(R.id.username_edit);
        number=(TextView)findViewById(R.id.number_edit);
        tractorCount=(TextView)findViewById(R.id.tractorcount_edit);
        province=(TextView)findViewById(R.id.province_edit);
        city=(TextView)findViewById(R.id.city_editt);
        county=(TextView)findViewById(R.id.county_edit);
        address=(TextView)findViewById(R.id.familyadress_edit);

        LocalDataSetApp app = (LocalDataSetApp) getApplication();
        UserProfile user= LocalDataSetApp.getCurrentUser();
        username.setText(user.getOwnerName().toString());
        number.setText(user.getOwnerTelNum().toString());
        // Converted to a String first, because setText(int) would treat the number as a string
        // resource id.
        String countText=String.valueOf(user.getVehicles().size());
        tractorCount.setText(countText);
        province.setText(user.getProvinceName().toString());
        city.setText(user.getCityName().toString());
        county.setText(user.getCountyName().toString());
        address.setText(user.getAddress().toString());


    }

}
