/*
 * Non-cancelable notice that previews one or more images, titled by how many there are, with
 * upgrade and cancel actions. Callers call setImages and setListener before the first show,
 * because onCreate builds the views from images only once. loadImages shows a single item in an
 * image view, or several in a horizontal auto-polling list, and setupViews then picks a singular
 * or counted title. The buttons only forward to the listener and never close the dialog, so the
 * listener decides when to dismiss.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.accordion.mockup.R;
import com.bumptech.glide.Glide;

import java.util.List;

import prilaren.com.pack.adapter.AutoPollImageAdapter;
import prilaren.com.pack.databinding.DialogVipBrushBinding;
import prilaren.com.pack.helper.image.ImageLoader;
import prilaren.com.pack.utils.UrlUtils;
import prilaren.com.pack.utils.DensityUtils;

public class VipBrushDialog extends BaseDialog {

    /**
     * Each entry is a Bitmap or a String path or URL; other types are not drawn in the
     * single-image case.
     */
    private List<Object> images;
    private DialogVipBrushBinding binding;
    private VipBrushListener listener;

    public VipBrushDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window is the screen width less dp(60), and its height wraps the content.
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            window.setAttributes(params);
        }
    }

    private void bindClicks() {
        binding.upgradeClickArea.setOnClickListener(this::onConfirmClick);
        binding.cancelText.setOnClickListener(this::onCancelClick);
    }

    private void loadImages() {
        // With null or empty images, neither view is made visible.
        if (images == null || images.isEmpty()) {
            return;
        }

        // A single image is shown directly, several scroll in an auto-polling list
        if (images.size() == 1) {
            Object data = images.get(0);

            binding.showImage.setVisibility(View.VISIBLE);
            if (data instanceof Bitmap) {
                binding.showImage.setImageBitmap((Bitmap) data);
            } else if (data instanceof String) {
                String path = (String) data;
                // URLs go through Glide and local paths through ImageLoader; both fall back to the
                // thumbnail icon.
                if (UrlUtils.isUrl(path)) {
                    Glide.with(getContext())
                            .load(path)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .into(binding.showImage);
                } else {
                    ImageLoader.load(getContext(), path)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .into(binding.showImage);
                }
            }
        } else {
            binding.autoPollList.setVisibility(View.VISIBLE);

            AutoPollImageAdapter adapter = new AutoPollImageAdapter(getContext());
            adapter.setData(images);
            binding.autoPollList.setAdapter(adapter);

            binding.autoPollList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.autoPollList.setHasFixedSize(true);
            binding.autoPollList.startAutoPoll();
        }
    }

    private void setupViews() {
        loadImages();

        if (images.size() == 1) {
            binding.titleText.setText(R.string.you_used_one_paid_brush);
        } else {
            // The count is formatted into the string, e.g. 3 images pass 3.
            binding.titleText.setText(getContext().getString(R.string.you_used_multi_paid_brush, images.size()));
        }

        bindClicks();
    }

    /**
     * Does not dismiss; with a null listener the button does nothing.
     */
    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.cancel();
        }
    }

    @Override
    public void dismiss() {
        // binding is null if dismiss comes before onCreate, and polling runs only while the list
        // is visible.
        if (binding != null && binding.autoPollList.getVisibility() == View.VISIBLE) {
            binding.autoPollList.stopAutoPoll();
        }

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogVipBrushBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
    }

    @Override
    public void show() {
        super.show();

        // Restarts polling when the dialog is shown again after dismiss stopped it; on the first
        // show, onCreate has already started it.
        if (binding != null && binding.autoPollList.getVisibility() == View.VISIBLE) {
            binding.autoPollList.startAutoPoll();
        }
    }

    public void setListener(VipBrushListener listener) {
        this.listener = listener;
    }

    public void setImages(List<Object> images) {
        this.images = images;
    }

    public interface VipBrushListener {
        void onConfirm();

        void cancel();
    }
}
