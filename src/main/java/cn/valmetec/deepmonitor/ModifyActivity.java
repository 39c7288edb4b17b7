/*
 * Edits one field of a vehicle archive. The caller passes the field key, display name, current
 * value, hint text and vehicle id as intent extras. On Save, validateInput checks the text against
 * rules chosen by the field key, and a confirmation dialog appears. Confirming runs SaveFieldTask,
 * which sends the value through ServerApi.modifyVehicleArchive on a background thread. On success
 * the key and new value go back to the caller with RESULT_OK and the activity finishes. On failure
 * a toast is shown.
 */
package cn.valmetec.deepmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.api.ServerApi;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/*
字段修改界面(单行文本框)
 */
public class ModifyActivity extends BaseActivity {

    private EditText valueEdit;
    private String fieldKey;
    private String vehicleId;
    private String fieldLabel;

    /**
     * Starts from true and clears it for empty text or the placeholder 未填写. Each key-specific
     * check below either parses the value, where a parse exception sets false, or computes the
     * result itself. For example, Voltage "12.5" passes, while "abc" throws NumberFormatException
     * and returns false.
     */
    private Boolean validateInput(String value) {
        Boolean result = true;
        if (value.contains("未填写") || value.isEmpty()) {
            result = false;
        }
        try {
            if (fieldKey.equals("Voltage")) {
                Float.parseFloat(value);
            }
            if (fieldKey.equals("SubsoilerWidth") || fieldKey.equals("SubsoilerLines")) {
                Integer.parseInt(value);
            }
            if (fieldKey.equals("InstallerPhone")) {
                // Accepts exactly 11 digits beginning 13x, 15x except 154, or 18x. The anchors
                // keep extra characters from matching.
                Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
                result = p.matcher(value).matches();
            }
            if (fieldKey.equals("PurchaseDate") || fieldKey.equals("InstallDate")) {
                // The length check is needed because SimpleDateFormat.parse(String) stops after a
                // valid prefix and ignores trailing text.
                if (value.length() != 10) result = false;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Non-lenient parsing throws on an out-of-range month or day instead of rolling it
                // over into the next month.
                formatter.setLenient(false);
                formatter.parse(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Holds its own copies of the id, key and value, so the request sends exactly the text that
     * passed validation when Save was pressed.
     */
    class SaveFieldTask extends AsyncTask<Void, Integer, Boolean> {
        private String vehicleId;
        private String fieldKey;
        private String value;

        public SaveFieldTask(String vid, String key, String value) {
            vehicleId = vid;
            fieldKey = key;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs off the UI thread, so the network call in saveField does not block the screen.
            return saveField(arg0);
        }

        protected Boolean saveField(Void... params) {
            ServerApi api = new ServerApi();
            return api.modifyVehicleArchive(vehicleId, fieldKey, value);
        }

        @Override
        protected void onProgressUpdate(Integer... arg0) {
            onProgressStep(arg0);
        }

        protected void onProgressStep(Integer... params) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, which lets onSaveResult call finish and show a
            // toast.
            onSaveResult(result);
        }

        protected void onSaveResult(Boolean saveSuccess) {
            if (saveSuccess) {
                Intent it = new Intent();
                // Uses the same extra keys that onCreate reads, so the caller can read the saved
                // key and value back under the names it passed in.
                it.putExtra("fieldNameEn", fieldKey);
                it.putExtra("fieldValue", value);
                setResult(RESULT_OK, it);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);

        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        fieldKey = intent.getStringExtra("fieldNameEn");
        String fieldVal = intent.getStringExtra("fieldValue");
        vehicleId = intent.getStringExtra("VMEID");
        String fieldTip = intent.getStringExtra("fieldTip");
        fieldLabel = intent.getStringExtra("fieldNameCh");
        TextView tipInfo = (TextView) findViewById(R.id.fieldTip);
        // The hint in the layout is replaced only when the caller passed a non-empty hint.
        if (fieldTip.length() > 0) {
            tipInfo.setText(fieldTip);
        }

        ((TextView) findViewById(R.id.title_text)).setText(fieldLabel);
        ((TextView) findViewById(R.id.fieldName)).setText(fieldLabel);
        valueEdit = (EditText) findViewById(R.id.fieldValue);
        String origval = "";
        // A value containing the placeholder shows as an empty box, so the user does not edit the
        // placeholder text.
        if (fieldVal.contains("未填写") == false) origval = fieldVal;
        valueEdit.setText(origval);

        Button saveBtn = (Button) findViewById(R.id.saveConfirm);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View source) {
                // Declared final so the dialog's positive-button listener can capture it.
                final String fieldValue = valueEdit.getText().toString();
                if (validateInput(fieldValue)) {
                    // Nothing is sent until the user confirms. Cancel only closes the dialog.
                    new AlertDialog.Builder(ModifyActivity.this)
                            .setTitle("保存成功后将不可修改！")
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SaveFieldTask(vehicleId, fieldKey, fieldValue).execute();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    Toast.makeText(getApplicationContext(), "填写格式错误", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}
