package cn.lannonix.owl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUpdateUtils {

    /**
     * 安装下载好的apk
     */
    public static void installApp(Context context, File file) {
        // The authority must match the FileProvider declared as "<package>.FileProvider".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer needs read access to the content Uri. NEW_TASK allows a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
