/*
 * Static image helpers with no shared state. encodeBitmap and decodeBitmap convert between a
 * Bitmap and single-line Base64 text of its JPEG bytes. scaleBitmap resizes an image, and
 * loadBitmap fetches and decodes an image over HTTP on the calling thread, which blocks it.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：缩放、与 Base64 文本互转、从网络地址下载。
 */
public class BitmapLoader {

    /**
     * 把图片缩放到 width x height。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 图片压缩为 JPEG 后转成 Base64 文本，用于保存到车辆档案。
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Even at quality 100 JPEG is lossy, so decoding the text gives an image close to the
        // input but not identical, and any alpha is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the text on one line; decodeBitmap's DEFAULT flag also accepts wrapped
        // input.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * encodeBitmap 的逆过程：Base64 文本还原为图片，数据不是图片时返回 null。
     */
    public static Bitmap decodeBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 下载网络图片，失败时返回 null。
     */
    public static Bitmap loadBitmap(String url) {
        // Stays null when the connection or read throws an IOException, or when the response does
        // not decode as an image.
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
