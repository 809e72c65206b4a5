// Stands in for the lib.frame framework: image loading off the main thread (plain, round, round-corner).
package lib.frame.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.frame.R;

public class LogicImgShow {
    private static final int MAX_SIDE = 1024;
    private static LogicImgShow instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "frame-img");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized LogicImgShow getInstance(Context context) {
        if (instance == null) instance = new LogicImgShow();
        return instance;
    }

    public void showImage(String url, ImageView iv) {
        load(url, iv, 0);
    }

    public void showImage(int resId, ImageView iv) {
        iv.setTag(R.id.frame_img_url, null);
        iv.setImageResource(resId);
    }

    /** A circle cut from the middle of the picture; the placeholder stays when it cannot be loaded. */
    public void showRoundImage(String url, ImageView iv, int placeholderRes) {
        iv.setImageResource(placeholderRes);
        load(url, iv, -1);
    }

    /** The picture with its corners rounded by radius px. */
    public void showRoundCornerImage(String url, int radius, ImageView iv) {
        load(url, iv, radius);
    }

    /** corner: 0 plain, -1 circle, else the corner radius in px. */
    private void load(final String url, final ImageView iv, final int corner) {
        iv.setTag(R.id.frame_img_url, url);
        if (TextUtils.isEmpty(url)) return;
        pool.execute(() -> {
            Bitmap bm = fetch(url);
            if (bm == null) return;
            final Bitmap shown = corner == 0 ? bm : clip(bm, corner);
            main.post(() -> {
                if (url.equals(iv.getTag(R.id.frame_img_url))) iv.setImageBitmap(shown);
            });
        });
    }

    private static Bitmap fetch(String url) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = new URL(url).openStream()) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) sample *= 2;
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            lib.frame.utils.Log.e("LogicImgShow", url + ": " + e);
            return null;
        }
    }

    private static Bitmap clip(Bitmap src, int corner) {
        int w = src.getWidth(), h = src.getHeight();
        int side = Math.min(w, h);
        int outW = corner < 0 ? side : w, outH = corner < 0 ? side : h;
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (corner < 0) {
            Matrix m = new Matrix();
            m.setTranslate(-(w - side) / 2f, -(h - side) / 2f);
            shader.setLocalMatrix(m);
        }
        paint.setShader(shader);
        Canvas canvas = new Canvas(out);
        if (corner < 0) canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        else canvas.drawRoundRect(new RectF(0, 0, w, h), corner, corner, paint);
        return out;
    }
}
