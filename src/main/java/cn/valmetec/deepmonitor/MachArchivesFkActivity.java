/*
 * Edits a vehicle's archive field for working width and hands a successfully saved value back to
 * the caller. onCreate reads VMEID and fieldNameEn from the intent, sets a fixed title, and
 * attaches the back and save listeners. MachArchivesSaveTask calls ServerApi.modifyVehicleArchive
 * off the UI thread. On success it returns the English field name and value with RESULT_OK and
 * finishes; otherwise it shows a failure toast.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.api.ServerApi;

import java.text.DecimalFormat;

public class MachArchivesFkActivity extends Activity {

    String vmeId;
    String fieldNameEn;

    EditText fieldValueView;

    private Button saveButton;

    /**
     * Pattern "0.00" gives exactly two decimal places, so 2.5 formats as "2.50". The static
     * instance is replaced on each onCreate.
     */
    public static DecimalFormat decimalFormat;

    private TextView titleText;
    private ImageView titleBack;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //将布局显示到当前的activity内

        setContentView(R.layout.activity_mach_archives_fk);

        decimalFormat = new DecimalFormat("0.00");

        vmeId = getIntent().getStringExtra("VMEID");
        fieldNameEn = getIntent().getStringExtra("fieldNameEn");

        fieldValueView = (EditText) findViewById(R.id.fieldValue);
        saveButton = (Button) findViewById(R.id.saveConfirm);

        titleText = (TextView) findViewById(R.id.title_text);

        titleBack = (ImageView) findViewById(R.id.title_back);

        titleBack.setOnClickListener(new MachArchivesBackListener(this));

        titleText.setText("作业幅宽");

        saveButton.setOnClickListener(new MachArchivesSaveListener(this));

    }

    /**
     * An inner class, so the result handling can call the activity's setResult and finish.
     */
    class MachArchivesSaveTask extends AsyncTask<Void, Integer, Boolean> {
        private String fieldName;
        private String vmeId;
        private String fieldValue;

        public MachArchivesSaveTask(String vmeId, String fieldName, String fieldValue) {
            this.vmeId = vmeId;
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ServerApi rApiClient = new ServerApi();

            // Runs on a background thread; the server call's boolean answer is the task's result.
            if (rApiClient.modifyVehicleArchive(this.vmeId, this.fieldName, this.fieldValue)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent intent = new Intent();
                // fieldNameEn is the activity's field, while fieldValue is the task's own copy
                // passed in through its constructor.
                intent.putExtra("fieldNameEn", fieldNameEn);
                intent.putExtra("fieldValue", fieldValue);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
