/*
 * Lets the user photograph or pick an image for one vehicle archive field and save it to the
 * server. The camera (request 1) writes to output_image.jpg on external storage, and a gallery
 * pick (request 3) returns a content URI. Both feed the system crop activity (request 2), which
 * writes to that same file; the result is decoded, previewed and kept. Saving, after a confirm
 * dialog, shrinks the image to 170×170, encodes it as Base64 and sends it through SaveTask. On
 * success the field name and encoded value return to the caller as the activity result.
 */
package cn.valmetec.deepmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.BitmapLoader;
import cn.valmetec.deepmonitor.api.ServerApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChoosePicActivity extends BaseActivity {

    private Button albumButton;
    private Button cameraButton;
    private ImageView previewImage;
    private Button saveButton;
    /**
     * Set only from a crop result, never by the preview of the existing value, so save ignores
     * clicks until a new image has been cropped.
     */
    private Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 1 (camera) and request 3 (gallery) both end by starting a crop with code 2.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // Crops the photo the camera just wrote to imageUri and writes the result over
                    // that same file.
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 2);// 启动裁剪程序
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Reads the crop output back from imageUri, which the camera or album button
                    // set before the chain began.
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        previewImage.setImageBitmap(bitmap); // 将裁剪后的照片显示出来
                        this.bitmap = bitmap;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a null decode reaches the toast; if opening the stream throws, the
                    // field keeps whatever bitmap it held before.
                    if (this.bitmap == null) {
                        Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    try {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        // The gallery returns the picked image's URI in data. That URI is the crop
                        // input, while the crop output still goes to the imageUri file.
                        intent.setDataAndType(data.getData(), "image/*");
                        intent.putExtra("scale", true);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 2);// 启动裁剪程序
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pic);

        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("选择图片");
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // fieldNameEn names the archive field and fieldValue is an existing value handed to
        // BitmapLoader.decodeBitmap. VMEID is later passed to modifyVehicleArchive. fieldName and
        // vmeId are kept for SaveTask.
        fieldName = intent.getStringExtra("fieldNameEn");
        String fieldValue = intent.getStringExtra("fieldValue");
        vmeId = intent.getStringExtra("VMEID");

        previewImage = (ImageView) findViewById(R.id.imageView); // 用于预览裁剪后的图片

        // A missing or empty value skips the preview load.
        if (fieldValue != null && !fieldValue.equals("")) {
            BitmapLoadTask task = new BitmapLoadTask(fieldValue, previewImage);
            task.execute();
        }

        albumButton = (Button) findViewById(R.id.album);
        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Recreates an empty output_image.jpg in the external storage root as the crop
                // target. An IOException is only printed, and imageUri is set regardless.
                File outputImage = new File(Environment.getExternalStorageDirectory(),"output_image.jpg");
                try {
                    if(outputImage.exists()){
                        outputImage.delete();                    }
                    outputImage.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imageUri = Uri.fromFile(outputImage);
                Intent pickIntent = new Intent(Intent.ACTION_PICK); // 打开系统图库
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, 3);
            }
        });
        cameraButton = (Button) findViewById(R.id.camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File outputImage = new File(Environment.getExternalStorageDirectory(),"output_image.jpg");
                try {
                    if(outputImage.exists()){
                        outputImage.delete();
                    }
                    outputImage.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageUri = Uri.fromFile(outputImage);
                // Because EXTRA_OUTPUT is given, the camera writes the photo to imageUri, and the
                // result for code 1 does not read data.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定图片输出地址
                startActivityForResult(intent, 1);// 启动相机程序
            }
        });
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ChoosePicActivity.this);
                    dialog.setTitle("保存成功后将不可修改！");
                    dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 对bitmap进行压缩
                            Bitmap bitmapSave = BitmapLoader.scaleBitmap(bitmap, 170, 170);
                            // This Base64 text is both the value sent to the server and the
                            // fieldValue returned to the caller.
                            String base64Pic = BitmapLoader.encodeBitmap(bitmapSave);

                            SaveTask task = new SaveTask(vmeId, fieldName, base64Pic);
                            task.execute();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do.
                        }
                    });
                    dialog.show();
                }

            }
        });
    }

    /**
     * fieldName and vmeId come from onCreate. imageUri is set by the buttons and read in
     * onActivityResult, and it stays null until a camera or album button is pressed.
     */
    private String fieldName;
    private Uri imageUri;
    private String vmeId;

    /**
     * Decodes the existing value off the UI thread and shows it in the preview; a null result
     * leaves the image view empty.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Integer, Bitmap>
    {
        private String path;
        private ImageView imageView;

        public BitmapLoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return BitmapLoader.decodeBitmap(path);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        private void showBitmap(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }
    }

    /**
     * Sends one field's new value through ServerApi.modifyVehicleArchive on a worker thread and
     * handles the boolean outcome on the UI thread.
     */
    class SaveTask extends AsyncTask<Void, Integer, Boolean> {

        private String vmeId;
        private String fieldName;
        private String content;

        public SaveTask(String vmeId, String fieldName, String content) {
            this.vmeId = vmeId;
            this.fieldName = fieldName;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {

        }

        private Boolean doSave(Void... params)
        {
            ServerApi api = new ServerApi();
            return api.modifyVehicleArchive(vmeId, fieldName, content);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doSave(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        private void onSaved(Boolean result) {
            // Success returns fieldNameEn and the Base64 content with RESULT_OK and closes the
            // screen. Failure keeps the screen open with a toast so the user can try again.
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("fieldNameEn", ChoosePicActivity.this.fieldName);
                intent.putExtra("fieldValue", content);
                setResult(RESULT_OK, intent);
                ChoosePicActivity.this.finish();
            } else {
                Toast.makeText(ChoosePicActivity.this.getApplicationContext(),
                        "保存失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaved(result);
        }

    }
}
