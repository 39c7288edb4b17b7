/*
 * Robolectric tests for editing a vehicle's archive: each test signs in as the three-vehicle user,
 * opens that vehicle's archive screen through MyTractorTest's openArchive, and drives the editor a
 * row opens, the date screen or the work-width screen. A row tap only records an intent, so
 * editor() builds the next screen from it; enter() types a value, taps save and reports either the
 * confirm dialog or the latest toast. Saved values are checked twice: in the result intent the
 * screen finishes with, and by reading the archive back through ServerApi from the service that
 * ServiceRule supplies.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.api.ServerApi;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static cn.valmetec.deepmonitor.MyTractorTest.confirm;
import static cn.valmetec.deepmonitor.MyTractorTest.openArchive;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchiveEditTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /** The editor the archive row opens. */
    private static ModifyActivity editor(TractorInfoActivity info, int row) {
        // The click only records the started intent; getNextStartedActivity takes it off the
        // queue, so every row tap is consumed by exactly one editor.
        info.findViewById(row).performClick();
        // setup() runs create, start and resume, so the editor's views exist before the test types
        // into them.
        return Robolectric.buildActivity(ModifyActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    /** "confirm" when the value is taken to the confirm dialog, else the toast shown. */
    private static String enter(Activity editor, String value) {
        // Clears earlier toasts so one left by a previous enter() call on the same editor is not
        // read as this save's answer.
        ShadowToast.reset();
        ((EditText) editor.findViewById(R.id.fieldValue)).setText(value);
        editor.findViewById(R.id.saveConfirm).performClick();
        // getLatestDialog still returns a dialog after it is dismissed, which is why isShowing is
        // checked as well as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Dismissing it lets the next enter() on the same editor tell a new confirm dialog
            // apart from this one.
            dialog.dismiss();
            return "confirm";
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each field's rule, on the editors of VM180003's empty rows. */
    @Test
    public void editorChecksFieldFormats() {
        // get(1) is the second vehicle, VM180003, whose archive rows start empty.
        TractorInfoActivity info = openArchive(signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).getVehicles().get(1));
        String bad = "填写格式错误";
        ModifyActivity pto = editor(info, R.id.ptonumLL);
        assertEquals(bad, enter(pto, ""));
        // Empty text and the placeholder "未填写" are both refused as format errors.
        assertEquals(bad, enter(pto, "未填写"));
        ModifyActivity voltage = editor(info, R.id.VoltageLL);
        // A number with a unit suffix is refused, while a plain decimal such as 12.5 reaches the
        // confirm dialog.
        assertEquals(bad, enter(voltage, "12V"));
        assertEquals("confirm", enter(voltage, "12.5"));
        ModifyActivity width = editor(info, R.id.SubsoilerWidthLL);
        // This editor takes only a whole width: 2.5 is refused and 3 passes, whereas the 作业幅宽
        // screen below accepts 2.5.
        assertEquals(bad, enter(width, "2.5"));
        assertEquals("confirm", enter(width, "3"));
        assertEquals(bad, enter(editor(info, R.id.SubsoilerLinesLL), "six"));
        ModifyActivity phone = editor(info, R.id.InstallerPhoneLL);
        // 11 digits starting 154 are refused and 10 digits are refused; 15912345678 passes.
        assertEquals(bad, enter(phone, "15412345678"));
        assertEquals(bad, enter(phone, "1381234567"));
        assertEquals("confirm", enter(phone, "15912345678"));
        ModifyActivity date = editor(info, R.id.InstallDateLL);
        // Refused: a month without its leading zero, 30 February and month 13; 2020-02-29 passes
        // because 2020 is a leap year.
        assertEquals(bad, enter(date, "2020-5-20"));
        assertEquals(bad, enter(date, "2020-02-30"));
        assertEquals(bad, enter(date, "2020-13-01"));
        assertEquals("confirm", enter(date, "2020-02-29"));
    }

    /** VM180004 has no archive: its save fails with a toast and the editor stays; VehicleNum is the vehicle's and saves. */
    @Test
    public void failedSaveToastsAndEditorStays() {
        // get(2) is VM180004, which has no archive, so saving its PTO number fails.
        TractorInfoActivity info = openArchive(signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).getVehicles().get(2));
        ModifyActivity pto = editor(info, R.id.ptonumLL);
        ((EditText) pto.findViewById(R.id.fieldValue)).setText("YC6J-2022");
        confirm(pto, R.id.saveConfirm);
        // The save completes off the main thread, so the test waits for the failure toast instead
        // of reading it at once.
        waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed save the editor stays open, so the user keeps the typed value.
        assertFalse(pto.isFinishing());

        ModifyActivity num = editor(info, R.id.VehicleNumLL);
        ((EditText) num.findViewById(R.id.fieldValue)).setText("约翰迪尔-904");
        confirm(num, R.id.saveConfirm);
        // The editor finishes only after a successful save, so waiting for isFinishing waits for
        // the save itself.
        waitUntil(num::isFinishing);
        // The result intent hands the typed value back under "fieldValue".
        assertEquals("约翰迪尔-904", shadowOf(num).getResultIntent().getStringExtra("fieldValue"));
    }

    /**
     * Builds the intent these screens read: VMEID picks the vehicle, while fieldNameEn and
     * fieldNameCh name the field, so they can be opened without the archive screen.
     */
    private static Intent fieldIntent(Class<?> screen, String fieldEn, String fieldCh) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("VMEID", "VM180003")
                .putExtra("fieldNameEn", fieldEn).putExtra("fieldNameCh", fieldCh);
    }

    /** The date screen: no date refused; the picked date shows, is saved and returned. */
    @Test
    public void calendarSavesPickedDate() {
        CalendarSelectActivity calendar = Robolectric.buildActivity(CalendarSelectActivity.class,
                fieldIntent(CalendarSelectActivity.class, "PurchaseDate", "购置时间")).setup().get();
        // Saving before any date is picked gives a toast and leaves the screen open.
        calendar.findViewById(R.id.saveConfirm).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertFalse(calendar.isFinishing());

        calendar.findViewById(R.id.fieldValue).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(2018, 2, 5) picks 5 March, shown as
        // 2018-03-05.
        picker.updateDate(2018, 2, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button delivers its click through a handler message, so the main looper has
        // to run before the field shows the date.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-03-05", MyTractorTest.text(calendar, R.id.fieldValue));
        calendar.findViewById(R.id.saveConfirm).performClick();
        waitUntil(calendar::isFinishing);
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals("PurchaseDate", result.getStringExtra("fieldNameEn"));
        assertEquals("2018-03-05", result.getStringExtra("fieldValue"));
        // Reading the archive back proves the date reached the service, not only the screen.
        assertEquals("2018-03-05", DateUtils.formatDate(new ServerApi().getVehicleArchive("VM180003").getPurchaseDate()));
    }

    /** The 作业幅宽 screen: nothing typed is not sent; a width is saved and returned with two decimals. */
    @Test
    public void workWidthSavedAndReturned() {
        MachArchivesFkActivity fk = Robolectric.buildActivity(MachArchivesFkActivity.class,
                fieldIntent(MachArchivesFkActivity.class, "SubsoilerWidth", "作业幅宽")).setup().get();
        // With nothing typed, save gives the format-error toast instead of sending a request.
        fk.findViewById(R.id.saveConfirm).performClick();
        assertEquals("填写格式错误", ShadowToast.getTextOfLatestToast());

        ((EditText) fk.findViewById(R.id.fieldValue)).setText("2.5");
        fk.findViewById(R.id.saveConfirm).performClick();
        waitUntil(fk::isFinishing);
        Intent result = shadowOf(fk).getResultIntent();
        assertEquals("SubsoilerWidth", result.getStringExtra("fieldNameEn"));
        // The typed 2.5 comes back formatted with two decimals as "2.50".
        assertEquals("2.50", result.getStringExtra("fieldValue"));
        // The delta is 0 because 2.5 is exact in binary floating point.
        assertEquals(2.5, new ServerApi().getVehicleArchive("VM180003").getSubsoilerWidth(), 0);
    }
}
