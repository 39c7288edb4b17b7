/*
 * Robolectric tests of the vehicle screens: the owner's vehicle list, each vehicle's archive
 * screen, the field editor that screen opens, and the picture chooser with its album, camera and
 * crop steps. Each test signs in through the shared support helpers against the service that
 * ServiceRule provides. It then builds the screens in the order a user meets them and hands each
 * result back by replaying the started intent with receiveResult. A screen's outcome therefore
 * reaches its caller only after the callee has finished. Local helpers read text and bitmap widths
 * and write JPEG files of a chosen width, and a small content provider answers the media call that
 * the camera path makes.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.api.ServerApi;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTractorTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /**
     * Reads a view's text by id; the cast throws ClassCastException if the id names a view that is
     * not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The archive screen as the list opens it, once its archive has arrived. */
    static TractorInfoActivity openArchive(VehicleInfo vehicle) {
        // "vehicleInfo" is the extra key the list screen puts in the intent it starts, as
        // listFlagsExpiredAndOpensArchive checks, so this opens the archive the same way the list
        // does.
        Intent intent = new Intent().putExtra("vehicleInfo", vehicle);
        TractorInfoActivity info = Robolectric.buildActivity(TractorInfoActivity.class, intent).setup().get();
        // setup() returns before the archive has loaded, so a non-empty vmeid field is taken as
        // the sign that the rows are filled.
        waitUntil(() -> text(info, R.id.vmeid).length() > 0);
        return info;
    }

    /**
     * Tests tell pictures apart by pixel width because writePhoto fixes the height at 200 and
     * varies only the width; a null or non-bitmap drawable makes this throw.
     */
    static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** Taps save on the edit screen and the confirm dialog's 保存. */
    static void confirm(Activity editor, int saveButton) {
        // Only the positive button is pressed. The latest dialog must be the confirm dialog this
        // tap just showed, otherwise the cast or getButton fails.
        editor.findViewById(saveButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The owner's vehicles by card, the expired one flagged; a tap opens its archive. */
    @Test
    public void listFlagsExpiredAndOpensArchive() {
        signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        MyTractorActivity list = Robolectric.buildActivity(MyTractorActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.myList);
        // getChildCount counts only the rows laid out as children, so all three rows must be on
        // screen for the loop to read them by child index.
        assertEquals(3, listView.getChildCount());
        String[] cards = {"鲁01-32001", "鲁01-32002", "鲁01-32003"};
        for (int i = 0; i < 3; i++) {
            View row = listView.getChildAt(i);
            assertEquals(cards[i], ((TextView) row.findViewById(R.id.vehicleCard)).getText().toString());
            // Only the second card, index 1, is expired: its alert image is visible and its alert
            // text is red, and the other two cards have neither.
            boolean expired = i == 1;
            assertEquals(expired, row.findViewById(R.id.alert_img).getVisibility() == View.VISIBLE);
            assertEquals(expired, ((TextView) row.findViewById(R.id.alert_info)).getCurrentTextColor() == Color.RED);
        }
        // Tapping position 1 must start the archive screen carrying that row's vehicle, whose id
        // is VM180003.
        shadowOf(listView).performItemClick(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TractorInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("VM180003", ((VehicleInfo) opened.getSerializableExtra("vehicleInfo")).getVmeId());
    }

    /** VM180001's archive in its rows and its served picture; a 未填写 row is edited and shows the value. */
    @Test
    public void archiveShowsRowsAndEditsEmptyOne() {
        TractorInfoActivity info = openArchive(signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD).getVehicles().get(0));
        ImageView tractorPic = info.findViewById(R.id.tractorpic);
        // The picture arrives after the text rows, so the test waits for a drawable before
        // measuring the served image's width of 48.
        waitUntil(() -> tractorPic.getDrawable() != null);
        assertEquals(48, width(tractorPic));
        assertEquals("2021-03-15", text(info, R.id.ReportTime));
        // A date that has not expired is not drawn in red.
        assertNotEquals(Color.RED, ((TextView) info.findViewById(R.id.Expireddate)).getCurrentTextColor());
        assertEquals("LX954A2019041201", text(info, R.id.VIN));
        assertEquals("12.6", text(info, R.id.Voltage));
        assertEquals("2019-04-12", text(info, R.id.PurchaseDate));
        assertEquals("3.0", text(info, R.id.SubsoilerWidth));
        assertEquals("已安装", text(info, R.id.InstallState));
        assertEquals("未填写", text(info, R.id.SubsoilerLines));

        // Tapping the VIN row starts no activity; tapping the ptonum row starts ModifyActivity.
        info.findViewById(R.id.VINLL).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.ptonumLL).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(ModifyActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the intent the archive started, so it gets exactly the extras
        // the app passes.
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, edit).setup().get();
        EditText value = modify.findViewById(R.id.fieldValue);
        // A field shown as 未填写 opens the editor with an empty input, not with that placeholder.
        assertEquals("", value.getText().toString());
        value.setText("YC4A-2019");
        confirm(modify, R.id.saveConfirm);
        // Waiting for isFinishing lets the save complete before its result is replayed to the
        // archive.
        waitUntil(modify::isFinishing);
        // receiveResult hands the editor's result intent to the archive, which updates the row on
        // the screen already open.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("YC4A-2019", text(info, R.id.PTONum));
        // A fresh ServerApi read confirms that the value reached the service, not only the screen.
        assertEquals("YC4A-2019", new ServerApi().getVehicleArchive("VM180001").getPtoNum());
    }

    /** An expired vehicle (red, stopped, its tap toasts the due tip); one without an archive keeps 未填写. */
    @Test
    public void expiredAndMissingArchives() {
        // In this account the second vehicle is expired and the third has no archive.
        java.util.List<VehicleInfo> vehicles = signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).getVehicles();
        TractorInfoActivity expired = openArchive(vehicles.get(1));
        TextView date = expired.findViewById(R.id.Expireddate);
        // An expired vehicle shows its date followed by 数据管理已停止, drawn in red.
        assertEquals("2023-04-19 数据管理已停止", date.getText().toString());
        assertEquals(Color.RED, date.getCurrentTextColor());
        // Tapping the red date toasts the service_due_tip string.
        date.performClick();
        assertEquals(expired.getString(R.string.service_due_tip), ShadowToast.getTextOfLatestToast());

        TractorInfoActivity missing = openArchive(vehicles.get(2));
        // Rows of a vehicle without an archive show 未填写.
        assertEquals("未填写", text(missing, R.id.VehicleNum));
        assertEquals("未填写", text(missing, R.id.InstallState));
    }

    /** Album, crop into the prepared file (the picked photo stays as it was), preview, save as a 170x170 picture: the archive then shows it from the server. */
    @Test
    public void albumPictureIsSavedAndServed() throws IOException {
        VehicleInfo vehicle = signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD).getVehicles().get(0);
        TractorInfoActivity info = openArchive(vehicle);
        info.findViewById(R.id.tractorPicLL).performClick();
        // For this vehicle the tractor picture row starts nothing, while the subsoiler picture row
        // opens the chooser.
        assertNull(shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.SubsoilerPicLL).performClick();
        Intent choose = shadowOf(info).getNextStartedActivity();
        ChoosePicActivity pic = Robolectric.buildActivity(ChoosePicActivity.class, choose).setup().get();
        pic.findViewById(R.id.album).performClick();
        Intent pick = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo is 300 pixels wide so it can be told apart from the 200-wide crop
        // output.
        File photo = writePhoto(new File(pic.getCacheDir(), "photo.jpg"), 300);
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // An accepted album pick leads straight into a crop intent.
        Intent crop = shadowOf(pic).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's EXTRA_OUTPUT names the file the chooser prepared; writing a 200-wide image
        // there plays the cropper's part, so the preview must then show 200 and not 300.
        writePhoto(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200);
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(200, width(pic.findViewById(R.id.imageView)));
        // The picked file still decodes at 300 pixels wide, which shows the crop wrote only to the
        // prepared file.
        assertEquals(300, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        // After the save, the archive shows a picture 170 wide even though the crop was 200 wide.
        confirm(pic, R.id.save);
        waitUntil(pic::isFinishing);
        shadowOf(info).receiveResult(choose, Activity.RESULT_OK, shadowOf(pic).getResultIntent());
        assertEquals(170, width(info.findViewById(R.id.SubsoilerPicPath)));

        // Opening the archive again loads the picture from the service, and it is still 170 wide.
        ImageView served = openArchive(vehicle).findViewById(R.id.SubsoilerPicPath);
        waitUntil(() -> served.getDrawable() != null);
        assertEquals(170, width(served));
    }

    /** Camera: a cancelled shot starts no crop; a taken one is cropped into the preview; no picture, no save. */
    @Test
    public void cameraPhotoIsCroppedIntoPreview() throws IOException {
        // Registers MediaScanner under the media store authority, so the camera path's call into
        // it gets a file uri back.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        TractorInfoActivity info = openArchive(signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).getVehicles().get(1));
        info.findViewById(R.id.tractorPicLL).performClick();
        Intent choose = shadowOf(info).getNextStartedActivity();
        ChoosePicActivity pic = Robolectric.buildActivity(ChoosePicActivity.class, choose).setup().get();
        // With no picture chosen yet, tapping save shows no confirm dialog.
        pic.findViewById(R.id.save).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        pic.findViewById(R.id.camera).performClick();
        Intent shot = shadowOf(pic).getNextStartedActivity();
        shadowOf(pic).receiveResult(shot, Activity.RESULT_CANCELED, null);
        // A cancelled shot must not start a crop.
        assertNull(shadowOf(pic).getNextStartedActivity());

        pic.findViewById(R.id.camera).performClick();
        shot = shadowOf(pic).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera intent's EXTRA_OUTPUT is a file path; writing the photo there plays the
        // camera's part.
        writePhoto(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300);
        // The result carries no data, so the chooser has to rely on the output file it prepared.
        shadowOf(pic).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(pic).getNextStartedActivity();
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, null);
        // The crop also returns no data, and the preview shows 300, the camera photo's width,
        // since nothing rewrote the image after the shot.
        assertEquals(300, width(pic.findViewById(R.id.imageView)));
    }

    /**
     * Writes a JPEG that is width by 200 pixels at quality 90 and returns the same File;
     * try-with-resources closes the stream even if compress throws.
     */
    static File writePhoto(File file, int width) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's media scanner as a camera intent of a targetSdk 28 app meets it: the file's uri back. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores method and extras and returns arg as a file uri under EXTRA_STREAM; a null arg
         * would make the File constructor throw NullPointerException.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the data methods answer nothing
         * because these tests only use call.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
