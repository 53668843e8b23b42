/*
 * Inflates a tip card, without attaching it to its parent, and fills it from a TipInfo. It shows a
 * title, text and, when the tip names an image, an asset image loaded with Glide. Callers take the
 * root through getRoot and add it themselves.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.databinding.ItemMockupGuideBinding;
import prilaren.com.pack.utils.DensityUtils;

public class MockupGuideHolder {
    private Context context;
    private ItemMockupGuideBinding binding;
    /**
     * Width over height of the guide images. A displayed width of 300 px gives a height of 243 px.
     */
    private final float aspectRatio = 960 / 780f;
    private TipInfo tipInfo;

    public MockupGuideHolder(Context context, ViewGroup parent) {
        binding = ItemMockupGuideBinding.inflate(LayoutInflater.from(context), parent, false);
        this.context = context;
    }

    public ItemMockupGuideBinding getBinding() {
        return binding;
    }

    public View getRoot() {
        return binding.getRoot();
    }

    /**
     * bind passes context to Glide, so call this only after the last bind.
     */
    public void releaseContext() {
        context = null;
    }

    public void bind(TipInfo tipInfo) {
        this.tipInfo = tipInfo;

        binding.tvTitle.setText(tipInfo.getLcTitle());
        binding.tvTip.setText(tipInfo.getLcContent());
        if (!TextUtils.isEmpty(tipInfo.imageName)) {
            Glide.with(context).load(tipInfo.getAssetImage("image/mockupGuide")).into(binding.ivImage);
            binding.ivImage.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams pm = binding.ivImage.getLayoutParams();
            // The image spans the screen width minus 60 dp, and its height follows from
            // aspectRatio, so the picture keeps its proportions.
            pm.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            pm.height = (int)(pm.width / aspectRatio);
            binding.ivImage.setLayoutParams(pm);
        } else {
            // Clearing cancels any pending load and removes a previous image, which matters when
            // the holder is bound again.
            Glide.with(context).clear(binding.ivImage);
            binding.ivImage.setVisibility(View.GONE);

            binding.tvTitle.setTextSize(20);
            binding.tvTip.setTextSize(13);
            // The cast requires the scroll view's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) binding.scrollView.getLayoutParams();
            linearLayoutParams.setMargins(0, DensityUtils.dp(20), 0, DensityUtils.dp(30));
            binding.scrollView.requestLayout();
        }
    }

}
