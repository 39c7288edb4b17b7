/*
 * Builds the chooser from the three installed flags given at construction, listing rows in the
 * order Amap, Baidu, Tencent, and shows it on each showChooser call. names and types are filled
 * side by side, so the tapped row index picks the matching type code.
 */
package cn.valmetec.deepmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航软件选择框: lists the installed navigation apps and reports the chosen one as a type,
 * 1 高德 (Amap), 2 百度 (Baidu), 3 腾讯 (Tencent).
 */
public class NavChooserDialog {

    public interface OnNavigationSelectedListener {
        void onNavigationSelected(int type);
    }

    private final Context context;
    private final boolean tencentInstalled;
    private final boolean baiduInstalled;
    private final boolean amapInstalled;
    private OnNavigationSelectedListener listener;

    public NavChooserDialog(Context context, boolean tencent, boolean baidu, boolean amap) {
        this.context = context;
        this.tencentInstalled = tencent;
        this.baiduInstalled = baidu;
        this.amapInstalled = amap;
    }

    public void setOnNavigationSelectedListener(OnNavigationSelectedListener listener) {
        this.listener = listener;
    }

    public void showChooser() {
        final List<String> names = new ArrayList<>();
        // Parallel to names, so entry i is the type code of row i. With only Baidu and Tencent
        // installed, for example, row 0 reports 2 and row 1 reports 3.
        final List<Integer> types = new ArrayList<>();
        if (amapInstalled) {
            names.add("高德地图");
            types.add(1);
        }
        if (baiduInstalled) {
            names.add("百度地图");
            types.add(2);
        }
        if (tencentInstalled) {
            names.add("腾讯地图");
            types.add(3);
        }
        new AlertDialog.Builder(context)
                .setTitle("选择导航软件")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener is read at tap time, so it can be set after showChooser has
                        // been called.
                        if (listener != null) {
                            listener.onNavigationSelected(types.get(which));
                        }
                    }
                })
                .show();
    }
}
