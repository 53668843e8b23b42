// Stand-in for the auto-cutout (subject segmentation) engine: its mask keeps the whole image.
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.BitmapUtils;

public class MediaLoader {

    /**
     * Reports (item, [MediaInfo]) whose cutoutPath is a PNG mask of the image's size with nothing
     * marked erased, or (item, null) when there is no image or the mask can't be written.
     */
    public static void loadItem(FileItem item, long id, Bitmap image, ResultCallback<Pair<FileItem, ArrayList<MediaInfo>>> callback) {
        if (image == null) {
            callback.onResult(new Pair<>(item, null));
            return;
        }
        Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The layer shows where the mask is opaque.
        mask.eraseColor(Color.BLACK);
        String maskPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "cutout");
        boolean saved = BitmapUtils.saveBitmap(mask, maskPath);
        mask.recycle();
        if (!saved) {
            callback.onResult(new Pair<>(item, null));
            return;
        }
        MediaInfo mediaInfo = new MediaInfo(item.contentUri);
        mediaInfo.cutoutPath = maskPath;
        ArrayList<MediaInfo> infos = new ArrayList<>();
        infos.add(mediaInfo);
        callback.onResult(new Pair<>(item, infos));
    }
}
