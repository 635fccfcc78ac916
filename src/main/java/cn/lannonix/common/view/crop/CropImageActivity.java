package cn.lannonix.common.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.lannonix.common.R;

/**
 * 显示源图片，确定后按居中正方形裁剪并以 JPEG 写入目标 Uri。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /**
     * Upper limit, in pixels, for the longer side of the decoded bitmap.
     */
    private static final int MAX_SIZE = 2048;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        mBitmap = decode(getIntent().getData());
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
        findViewById(R.id.crop_btn_cancel).setOnClickListener(this);
        findViewById(R.id.crop_btn_done).setOnClickListener(this);
    }

    /**
     * Returns null when there is no source, the stream cannot be opened or the image cannot be
     * decoded; onCreate then cancels.
     */
    private Bitmap decode(Uri source) {
        if (source == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions, and it consumes the stream, so the pixel pass
        // opens a new one.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        int sample = 1;
        // Halves until the longer side fits. For example, 5000x3000 gives sample 4, because 5000/2
        // is 2500, still above 2048, and 5000/4 is 1250.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the done button cancels, and the screen finishes either way.
        if (v.getId() == R.id.crop_btn_done) {
            saveOutput();
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void saveOutput() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = mBitmap;
        if (getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            int size = Math.min(w, h);
            // Takes the largest centred square. For example, 1200x800 gives a size of 800 at
            // offset (200, 0).
            cropped = Bitmap.createBitmap(mBitmap, (w - size) / 2, (h - size) / 2, size, size);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            // JPEG at quality 90. The output Uri is returned only when compress reports success.
            if (cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
    }
}
