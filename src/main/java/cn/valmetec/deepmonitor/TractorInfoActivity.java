/*
 * Shows the archive of one tractor and its subsoiler. Basic vehicle data arrives as a serialized
 * VehicleInfo extra. The remaining fields are fetched off the UI thread by VehicleInfoTask, whose
 * result is stored in tractorInfo and rendered by showTractorInfo. Text fields pass through
 * setTextIfPresent and pictures through loadPicture, which starts one BitmapLoadTask per image;
 * both hide a per-row placeholder image once a value is shown. Tapping a row opens ModifyActivity
 * or ChoosePicActivity only while that row is still unfilled, and onActivityResult writes the
 * returned value straight back into the matching view.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.BitmapLoader;
import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.Models.WorkReport;
import cn.valmetec.deepmonitor.api.ServerApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is the single click listener for all editable rows, so every row id registered in
 * onCreate needs a matching case in onClick.
 */
public class TractorInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Set once in onCreate from the launching intent and read afterwards for the VME id, the
     * report and expiry dates, and the vehicle fields. onCreate, showTractorInfo and onClick all
     * dereference it without a null check.
     */
    private VehicleInfo vehicleInfo;

    /**
     * Stays null until VehicleInfoTask finishes, and also when the server call yields null;
     * onClick then treats both picture rows as having no path. onActivityResult never updates it.
     */
    private WorkReport tractorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tractor_info);

        TextView title_textview = (TextView) findViewById(R.id.title_text);
        title_textview.setText(R.string.myvehicl_infoname);
        ImageView back_ImageView = (ImageView) findViewById(R.id.title_back);
        back_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes the screen; no result is set for the caller.
                finish();
            }
        });

        // The launching intent must carry a VehicleInfo under the key "vehicleInfo", because the
        // next line dereferences it immediately.
        vehicleInfo = (VehicleInfo) getIntent().getSerializableExtra("vehicleInfo");
        // Only the VME id is sent to the server; the rest of vehicleInfo is displayed as it was
        // received.
        new VehicleInfoTask().execute(vehicleInfo.getVmeId());

        //拖拉机基本信息
        LinearLayout tractorPicLL = (LinearLayout) findViewById(R.id.tractorPicLL);
        // Each row below uses this activity as its listener. These fifteen row ids map one to one
        // to the cases in onClick.
        tractorPicLL.setOnClickListener(this);
        LinearLayout SubsoilerPicLL = (LinearLayout) findViewById(R.id.SubsoilerPicLL);
        SubsoilerPicLL.setOnClickListener(this);
        LinearLayout ptonumLL = (LinearLayout) findViewById(R.id.ptonumLL);
        ptonumLL.setOnClickListener(this);
        LinearLayout VINLL = (LinearLayout) findViewById(R.id.VINLL);
        VINLL.setOnClickListener(this);
        LinearLayout VoltageLL = (LinearLayout) findViewById(R.id.VoltageLL);
        VoltageLL.setOnClickListener(this);
        LinearLayout PurchaseDateLL = (LinearLayout) findViewById(R.id.PurchaseDateLL);
        PurchaseDateLL.setOnClickListener(this);
        //深松机基本信息
        LinearLayout SubsoilerNumLL = (LinearLayout) findViewById(R.id.SubsoilerNumLL);
        SubsoilerNumLL.setOnClickListener(this);
        LinearLayout SubsoilerTypeLL = (LinearLayout) findViewById(R.id.SubsoilerTypeLL);
        SubsoilerTypeLL.setOnClickListener(this);
        LinearLayout SubsoilerLinesLL = (LinearLayout) findViewById(R.id.SubsoilerLinesLL);
        SubsoilerLinesLL.setOnClickListener(this);
        LinearLayout InstallUnitLL = (LinearLayout) findViewById(R.id.InstallUnitLL);
        InstallUnitLL.setOnClickListener(this);
        LinearLayout InstallerNameLL = (LinearLayout) findViewById(R.id.InstallerNameLL);
        InstallerNameLL.setOnClickListener(this);
        LinearLayout InstallerPhoneLL = (LinearLayout) findViewById(R.id.InstallerPhoneLL);
        InstallerPhoneLL.setOnClickListener(this);
        LinearLayout InstallDateLL = (LinearLayout) findViewById(R.id.InstallDateLL);
        InstallDateLL.setOnClickListener(this);
        LinearLayout SubsoilerWidthLL = (LinearLayout) findViewById(R.id.SubsoilerWidthLL);
        SubsoilerWidthLL.setOnClickListener(this);

        LinearLayout VehicleNumLL = (LinearLayout) findViewById(R.id.VehicleNumLL);
        VehicleNumLL.setOnClickListener(this);
    }

    /**
     * Fetches the archive with a fresh ServerApi on a worker thread. The progress and pre-execute
     * hooks are empty, so nothing changes on screen while the request is pending.
     */
    public class VehicleInfoTask extends AsyncTask<String, Integer, WorkReport> {

        protected WorkReport doInBackground(String... params) {
            // params[0] is the VME id passed to execute in onCreate. Whatever getVehicleArchive
            // returns, including null, becomes the result.
            String vmeId = params[0];
            ServerApi api = new ServerApi();
            return api.getVehicleArchive(vmeId);
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(WorkReport result) {
            // The result is stored before rendering, so onClick reads its picture paths from the
            // same data the screen shows.
            tractorInfo = result;
            showTractorInfo(result);
        }
    }

    private void loadPicture(ImageView imageView, String picpath, int placeholderId) {
        // Starts a load only for a non-empty path that is not the literal text "null"; picpath
        // must be non-null. The placeholder is hidden as soon as the load starts, before the
        // bitmap arrives. A placeholderId of 0 means there is no placeholder to hide.
        if (!picpath.isEmpty() && !picpath.equals("null")) {
            // A task instance can be executed only once, so each picture gets its own
            // BitmapLoadTask. The image appears later, when that task's onPostExecute runs.
            new BitmapLoadTask(picpath, imageView).execute();
            if (placeholderId != 0)
                ((ImageView) findViewById(placeholderId)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes value only when it carries real data; otherwise the view keeps its current text and
     * the placeholder stays visible. A placeholderId of 0 means the row has no placeholder, as for
     * VehicleCard and InstallState.
     */
    private void setTextIfPresent(TextView textView, String value, int placeholderId) {
        // Rejected values are "0", "0.0", the fixed date literal, "null" and anything blank after
        // trimming. Numbers arrive as "" + getter, so a numeric zero becomes "0" or "0.0" and a
        // null becomes "null", and all three are skipped. For example, if getVoltage() yields 0.0,
        // the text is "0.0" and the Voltage row is left untouched. value itself must be non-null
        // for equals to run.
        if (!value.equals("0") && !value.equals("0.0") && !value.equals("1753-01-01") &&
                !value.equals("null") && !value.trim().equals("")) {
            textView.setText(value);
            if (placeholderId != 0)
                ((ImageView) findViewById(placeholderId)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter shadows the field of the same name; onPostExecute passes the field's value, so
     * both hold the same object here. Vehicle fields are always shown, while archive fields are
     * shown only when the fetch produced a non-null report.
     */
    private void showTractorInfo(WorkReport tractorInfo) {
        ((TextView)findViewById(R.id.vmeid)).setText(vehicleInfo.getVmeId());
        TextView reportTime = (TextView)findViewById(R.id.ReportTime);
        Date tm = vehicleInfo.getReportTime();
        // A missing report time is shown as the text "空" instead of being left blank.
        reportTime.setText(tm == null ? "空" : DateUtils.formatDate(tm));
        TextView expiredDate = (TextView)findViewById(R.id.Expireddate);
        tm = vehicleInfo.getExpireDate();
        // Uses the same fallback as above. This string is also the input to the expiry check
        // below, so the formatting and the parsing must agree.
        String expiredtime = tm == null ? "空" : DateUtils.formatDate(tm);
        expiredDate.setText(expiredtime);
        try {
            // once the expiry date has passed, mark the service as stopped
            Date now = new Date();
            // The parse reads a yyyy-MM-dd prefix of the formatted text, and any text that does
            // not begin in that pattern throws. A missing expiry shows "空", which fails to parse;
            // the exception is swallowed, so the row keeps its normal look and gets no click
            // handler.
            Date expiredtime2 = new SimpleDateFormat("yyyy-MM-dd").parse(expiredtime);
            // The parsed value is midnight at the start of the expiry day in the default time
            // zone, so the difference turns positive one millisecond into that day. On the expiry
            // day itself the row is therefore already marked as stopped.
            if ((now.getTime() - expiredtime2.getTime()) > 0) {
                expiredDate.setTextColor(Color.RED);
                expiredDate.setText(expiredtime + " 数据管理已停止");
                // The toast is the only response to tapping an expired date; dates that have not
                // expired get no listener.
                expiredDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(TractorInfoActivity.this.getApplicationContext(), R.string.service_due_tip, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (ParseException e) {
        }
        // VehicleCard has no placeholder, hence 0. Once a model is written into VehicleNum, the
        // row no longer reads 未填写 unless the value is that very text, so onClick will not open its
        // editor.
        setTextIfPresent(((TextView) findViewById(R.id.VehicleCard)), vehicleInfo.getVehicleCard(), 0);
        setTextIfPresent(((TextView) findViewById(R.id.VehicleNum)),
                vehicleInfo.getVehicleNum(), R.id.VehicleNumIV);
        // A null report leaves every archive row untouched, with its placeholder still visible.
        if (tractorInfo != null) {
            // The tractor picture path is read from getTractorPicPath(), and onClick reads the same
            // getter for the same row.
            loadPicture((ImageView) findViewById(R.id.tractorpic), tractorInfo.getTractorPicPath(), R.id.tractorpicIV);
            setTextIfPresent(((TextView) findViewById(R.id.PTONum)),
                    tractorInfo.getPtoNum(), R.id.PTONumIV);
            setTextIfPresent(((TextView) findViewById(R.id.VIN)),
                    tractorInfo.getVin(), R.id.VINIV);
            // Voltage, width and line count are concatenated with "" so setTextIfPresent can test
            // their text form.
            setTextIfPresent(((TextView) findViewById(R.id.Voltage)), "" + tractorInfo.getVoltage(), R.id.VoltageIV);
            // Dates go through DateUtils.formatDate before the check, so the date literal rejected
            // in setTextIfPresent only matches if formatDate emits that exact text.
            setTextIfPresent(((TextView) findViewById(R.id.PurchaseDate)), DateUtils.formatDate(tractorInfo.getPurchaseDate()), R.id.PurchaseDateIV);
            setTextIfPresent(((TextView) findViewById(R.id.SubsoilerNum)), tractorInfo.getSubsoilerNum(), R.id.SubsoilerNumIV);
            // The subsoiler picture path comes from getSubsoilerPicPath(), matching the SubsoilerPicLL
            // branch in onClick.
            loadPicture((ImageView) findViewById(R.id.SubsoilerPicPath), tractorInfo.getSubsoilerPicPath(), R.id.SubsoilerPicPathIV);
            setTextIfPresent(((TextView) findViewById(R.id.SubsoilerWidth)), "" + tractorInfo.getSubsoilerWidth(), R.id.SubsoilerWidthIV);
            setTextIfPresent(((TextView) findViewById(R.id.SubsoilerType)), tractorInfo.getSubsoilerType(), R.id.SubsoilerTypeIV);
            setTextIfPresent(((TextView) findViewById(R.id.SubsoilerLines)), "" + tractorInfo.getSubsoilerLines(), R.id.SubsoilerLinesIV);
            setTextIfPresent(((TextView) findViewById(R.id.InstallUnit)), tractorInfo.getInstallUnit(), R.id.InstallUnitIV);
            setTextIfPresent(((TextView) findViewById(R.id.InstallerName)), tractorInfo.getInstallerName(), R.id.InstallerNameIV);
            // InstallState passes 0 because it has no placeholder. It also has no row in onClick,
            // so it is display-only.
            setTextIfPresent(((TextView) findViewById(R.id.InstallState)), tractorInfo.getInstallState(), 0);
            setTextIfPresent(((TextView) findViewById(R.id.InstallerPhone)), tractorInfo.getInstallerPhone(), R.id.InstallerPhoneIV);
            setTextIfPresent(((TextView) findViewById(R.id.InstallDate)), DateUtils.formatDate(tractorInfo.getInstallDate()), R.id.InstallDateIV);
        }
    }

    /**
     * Loads one bitmap for one ImageView. The constructor captures the target and the source,
     * doInBackground fetches off the UI thread, and onPostExecute sets the result on the UI
     * thread.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private ImageView imageView;
        private String url;

        public BitmapLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread. The bitmap is handed to onPostExecute rather than set here,
            // because views may only be changed on the UI thread.
            return BitmapLoader.loadBitmap(url);
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(Bitmap result) {
            // Whatever loadBitmap returned, including null, is set, replacing any image the view
            // held.
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Every branch fills the same five extras (fieldNameEn, fieldNameCh, fieldValue, fieldTip and
     * VMEID) and uses request code 0. The editor starts only when the row is unfilled, so a tap on
     * a filled row does nothing. fieldNameEn is what onActivityResult switches on, so it must
     * match a case there.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        TextView key;
        switch (v.getId()) {
            case R.id.tractorPicLL:
                intent = new Intent(this, ChoosePicActivity.class);
                intent.putExtra("fieldNameEn", "TractorPicPath");
                intent.putExtra("fieldNameCh", "农机图片");
                // Before the fetch finishes, tractorInfo is null, so picpath stays "" and the
                // chooser opens even if the server holds a picture.
                String picpath = "";
                if (tractorInfo != null) {
                    picpath = tractorInfo.getTractorPicPath();
                }
                intent.putExtra("fieldValue", picpath);
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                // A picture row counts as unfilled when its path is empty or the text "null", the
                // exact inverse of loadPicture's test. onActivityResult does not update
                // tractorInfo, so after a picture is chosen this test still passes and the chooser
                // can open again.
                if (picpath.equals("") || picpath.equals("null"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.VehicleNumLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "VehicleNum");
                intent.putExtra("fieldNameCh", "农机型号");
                key = (TextView) findViewById(R.id.VehicleNum);
                // The current text is sent as fieldValue. Because the editor opens only when that
                // text is 未填写, that is always the value it receives.
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                // Only the exact text 未填写 opens the editor. Values written by setTextIfPresent or
                // onActivityResult block any further edits.
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.ptonumLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "PTONum");
                intent.putExtra("fieldNameCh", "发动机号");
                key = (TextView) findViewById(R.id.PTONum);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.VINLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "VIN");
                intent.putExtra("fieldNameCh", "车架号");
                key = (TextView) findViewById(R.id.VIN);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.VoltageLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "Voltage");
                intent.putExtra("fieldNameCh", "电瓶电压");
                key = (TextView) findViewById(R.id.Voltage);
                intent.putExtra("fieldValue", key.getText().toString());
                // Only the Voltage, PurchaseDate, SubsoilerWidth and InstallDate rows pass a
                // non-empty fieldTip; the other rows send "".
                intent.putExtra("fieldTip", "单位：伏(V)");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.PurchaseDateLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "PurchaseDate");
                intent.putExtra("fieldNameCh", "购置时间");
                key = (TextView) findViewById(R.id.PurchaseDate);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "日期格式：2008-01-01");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;

            case R.id.SubsoilerPicLL:
                intent = new Intent(this, ChoosePicActivity.class);
                intent.putExtra("fieldNameEn", "SubsoilerPicPath");
                intent.putExtra("fieldNameCh", "深松机图片");
                // picpath is declared in the tractor case. Switch cases share one scope but not
                // assignments, so it must be assigned here before it is used.
                picpath = "";
                if (tractorInfo != null) {
                    picpath = tractorInfo.getSubsoilerPicPath();
                }
                intent.putExtra("fieldValue", picpath);
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (picpath.equals("") || picpath.equals("null"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.SubsoilerNumLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "SubsoilerNum");
                intent.putExtra("fieldNameCh", "深松机型号");
                key = (TextView) findViewById(R.id.SubsoilerNum);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.SubsoilerWidthLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "SubsoilerWidth");
                intent.putExtra("fieldNameCh", "作业幅宽");
                key = (TextView) findViewById(R.id.SubsoilerWidth);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "单位：米");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.SubsoilerTypeLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "SubsoilerType");
                intent.putExtra("fieldNameCh", "深松机类型");
                key = (TextView) findViewById(R.id.SubsoilerType);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.SubsoilerLinesLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "SubsoilerLines");
                intent.putExtra("fieldNameCh", "深松行数");
                key = (TextView) findViewById(R.id.SubsoilerLines);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.InstallUnitLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "InstallUnit");
                intent.putExtra("fieldNameCh", "安装单位");
                key = (TextView) findViewById(R.id.InstallUnit);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.InstallerNameLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "InstallerName");
                intent.putExtra("fieldNameCh", "安装员工");
                key = (TextView) findViewById(R.id.InstallerName);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.InstallerPhoneLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "InstallerPhone");
                intent.putExtra("fieldNameCh", "安装人电话");
                key = (TextView) findViewById(R.id.InstallerPhone);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
            case R.id.InstallDateLL:
                intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("fieldNameEn", "InstallDate");
                intent.putExtra("fieldNameCh", "安装时间");
                key = (TextView) findViewById(R.id.InstallDate);
                intent.putExtra("fieldValue", key.getText().toString());
                intent.putExtra("fieldTip", "日期格式：2008-01-01");
                intent.putExtra("VMEID", vehicleInfo.getVmeId());
                if (key.getText().toString().equals("未填写"))
                    startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled editor, leave the screen unchanged.
        // requestCode is ignored because every launch uses 0.
        if(resultCode == RESULT_OK) {
            // data must be non-null here, and the reply must carry the fieldNameEn that onClick
            // sent, because that name selects the view.
            String fieldValue = data.getStringExtra("fieldValue");
            int ix;
            // The two switches translate the returned field name into an index, then the index
            // into a view. A new editable field needs an entry in both switches plus a case in
            // onClick, all with matching names.
            switch (data.getStringExtra("fieldNameEn")) {
                case "TractorPicPath":
                    ix = 0; break;
                case "SubsoilerPicPath":
                    ix = 1; break;
                case "VehicleNum":
                    ix = 2; break;
                case "PTONum":
                    ix = 3; break;
                case "VIN":
                    ix = 4; break;
                case "Voltage":
                    ix = 5; break;
                case "PurchaseDate":
                    ix = 6; break;
                case "SubsoilerNum":
                    ix = 7; break;
                case "SubsoilerWidth":
                    ix = 8; break;
                case "SubsoilerType":
                    ix = 9; break;
                case "SubsoilerLines":
                    ix = 10;break;
                case "InstallUnit":
                    ix = 11;break;
                case "InstallerName":
                    ix = 12;break;
                case "InstallerPhone":
                    ix = 13;break;
                case "InstallDate":
                    ix = 14;break;
                default:
                    // An unknown name maps to -1, which the second switch ignores.
                    ix = -1; break;
            }
            switch (ix) {
                case 0:
                    ((ImageView)findViewById(R.id.tractorpic)).setImageBitmap(BitmapLoader.decodeBitmap(fieldValue));
                    break;
                case 1:
                    ((ImageView)findViewById(R.id.SubsoilerPicPath)).setImageBitmap(BitmapLoader.decodeBitmap(fieldValue));
                    break;
                case 2:
                    ((TextView)findViewById(R.id.VehicleNum)).setText(fieldValue);
                    break;
                case 3:
                    ((TextView)findViewById(R.id.PTONum)).setText(fieldValue);
                    break;
                case 4:
                    ((TextView)findViewById(R.id.VIN)).setText(fieldValue);
                    break;
                case 5:
                    ((TextView)findViewById(R.id.Voltage)).setText(fieldValue);
                    break;
                case 6:
                    ((TextView)findViewById(R.id.PurchaseDate)).setText(fieldValue);
                    break;
                case 7:
                    ((TextView)findViewById(R.id.SubsoilerNum)).setText(fieldValue);
                    break;
                case 8:
                    ((TextView)findViewById(R.id.SubsoilerWidth)).setText(fieldValue);
                    break;
                case 9:
                    ((TextView)findViewById(R.id.SubsoilerType)).setText(fieldValue);
                    break;
                case 10:
                    ((TextView)findViewById(R.id.SubsoilerLines)).setText(fieldValue);
                    break;
                case 11:
                    ((TextView)findViewById(R.id.InstallUnit)).setText(fieldValue);
                    break;
                case 12:
                    ((TextView)findViewById(R.id.InstallerName)).setText(fieldValue);
                    break;
                case 13:
                    ((TextView)findViewById(R.id.InstallerPhone)).setText(fieldValue);
                    break;
                case 14:
                    ((TextView)findViewById(R.id.InstallDate)).setText(fieldValue);
                    break;
                default:
                    break;
            }
        }
    }
}
