/*
 * Downscales an image file so its longer side drops to about 1280 pixels or less, then re-encodes
 * it as JPEG into a destination directory, which Builder defaults to the app cache directory.
 * compressToFileAsObservable wraps the work in an Observable that decodes only when subscribed, on
 * whatever thread the subscriber arranges, and reports failures as errors.
 */
package cn.lannonix.common.util.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;

public class Compressor {
    private static final int MAX_SIZE = 1280;
    private final String destinationDirectoryPath;

    private Compressor(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
    }

    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.fromCallable(() -> compressToFile(file));
    }

    private File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample factor until the longer side divided by it is no more than MAX_SIZE.
        // A 4000x3000 image tests 4000, 2000, then 1000, so the factor ends at 4 and the image
        // decodes near 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // An unreadable file leaves this null, and throwing here turns that into an error on the
        // Observable.
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + file.getPath());
        }
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The output keeps the source file name, extension included, even though the bytes are
        // always JPEG. An existing file with that name is overwritten.
        File out = new File(dir, file.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public static class Builder {
        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath();
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(destinationDirectoryPath);
        }
    }
}
