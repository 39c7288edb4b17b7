/*
 * Lets the user set one vehicle archive field and saves it to the server. onCreate reads the
 * field's Chinese and English names and the VMEID from the intent, shows the Chinese name as both
 * title and hint, and attaches the back, field and save listeners. CalendarSaveTask sends the
 * value through ServerApi.modifyVehicleArchive off the UI thread. On success it returns the
 * English field name and the saved value to the caller with RESULT_OK and finishes; otherwise it
 * shows a failure toast.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Controls.FieldSelectListener;
import cn.valmetec.deepmonitor.api.ServerApi;

public class CalendarSelectActivity extends Activity {

    private TextView titleText;
    private ImageView titleBack;

    private Button saveButton;

    String vmeId;
    String fieldValue = "";
    String fieldNameEn = "";

    private String fieldNameCh;

    private TextView hintText;

    TextView fieldValueView;

    FieldSelectListener fieldSelectListener;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //将布局显示到当前的activity内

        setContentView(R.layout.activity_calendar_select);

        hintText = (TextView) findViewById(R.id.hint_text);

        fieldValueView = (TextView) findViewById(R.id.fieldValue);
        titleText = (TextView) findViewById(R.id.title_text);

        titleBack = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.saveConfirm);

        // An absent extra leaves its field null, and setText then shows an empty title or hint.
        fieldNameCh = getIntent().getStringExtra("fieldNameCh");
        fieldNameEn = getIntent().getStringExtra("fieldNameEn");

        vmeId = getIntent().getStringExtra("VMEID");

        titleText.setText(fieldNameCh);
        hintText.setText(fieldNameCh);

        titleBack.setOnClickListener(new ArchivesBackListener(this));

        fieldValueView.setOnClickListener(new FieldClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));

    }

    /**
     * An inner, non-static class, so onPostExecute can call the activity's setResult, finish and
     * getApplicationContext.
     */
    class CalendarSaveTask extends AsyncTask<Void, Integer, Boolean> {
        private String fieldName;
        private String vmeId;
        private String fieldValue;

        public CalendarSaveTask(String vmeId, String fieldName, String fieldValue) {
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

            // Runs on a background thread; a false answer from the server call becomes a failed
            // save.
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
                // fieldNameEn here is the activity's field. fieldValue is the task's own copy from
                // its constructor, which shadows the activity's fieldValue.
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
