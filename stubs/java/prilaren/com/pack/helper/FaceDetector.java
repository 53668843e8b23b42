// Stand-in for the on-device face detection (ML) library: it finds no face.
package prilaren.com.pack.helper;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    public static final FaceDetector instance = new FaceDetector();

    public interface FaceDetectListener {
        void onDetect(boolean isFace, int count, List faces, float probability);
    }

    /**
     * Reports at once: no face, none found, probability 0.
     */
    public void detect(Bitmap bitmap, FaceDetectListener listener) {
        listener.onDetect(false, 0, new ArrayList<>(), 0f);
    }
}
