/*
 * A banner image with an overlaid "go" button area and arrow icon. setWidth resizes every part
 * proportionally to a 345dp reference width and places the button area at fixed fractions of the
 * banner's size. It also chooses the Chinese or English banner image according to the language
 * type. Taps on the banner image are passed to BannerListener.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.ViewTemplateBannerBinding;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.DensityUtils;

public class TemplateBannerView extends FrameLayout {

    ViewTemplateBannerBinding binding;
    // Unscaled sizes from the layout, which every setWidth scales from.
    private final float baseTextSize;
    private final int baseArrowWidth;
    private final int baseArrowHeight;

    public TemplateBannerView(@NonNull Context context) {
        super(context);
        binding = ViewTemplateBannerBinding.inflate(LayoutInflater.from(context), this, true);
        binding.ivBanner.setOnClickListener(this::handleClick);
        // Captured right after inflation, before setWidth has changed anything, so these values
        // are the layout's own sizes in pixels.
        baseTextSize = binding.tvBtnGo.getTextSize();
        baseArrowWidth = binding.ivArrow.getLayoutParams().width;
        baseArrowHeight = binding.ivArrow.getLayoutParams().height;
    }

    private BannerListener listener;

    private void handleClick(View v) {
        if (listener != null) {
            listener.onBannerClick();
        }
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setWidth(int width) {
        // The text size and the arrow size are scaled from their layout values, so repeated calls
        // don't compound.
        post(() -> {
            // The scale is 1 at a width of 345dp. For example, at 3x density a width of 1035px
            // gives 1035 / 1035 = 1.
            float scale = (float) width / DensityUtils.dp(345f);
            // A 13dp margin is taken from each side before dividing by the ratio. For example, at
            // 3x density (1035 - 78) / 2.0294118 ≈ 471.6, which is truncated to 471px.
            int h = (int) ((width - DensityUtils.dp(13) * 2) / 2.0294118f);

            //设置观察到总的View
            {
                ViewGroup.LayoutParams layoutParams = binding.rootFrame.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = h;
                binding.rootFrame.setLayoutParams(layoutParams);
            }
            //设置bannerArea
            {
                ViewGroup.LayoutParams layoutParams = binding.bannerArea.getLayoutParams();
                layoutParams.width = (int) (DensityUtils.dp(72) * scale);
                layoutParams.height = (int) (DensityUtils.dp(28) * scale);
                binding.bannerArea.setLayoutParams(layoutParams);
                // Continuing the example, X = 1035 × 0.6405797 − 39 ≈ 624px and Y = 471 ×
                // 0.5176471 ≈ 243.8px.
                binding.bannerArea.setX(width * 0.6405797f - DensityUtils.dp(13));
                binding.bannerArea.setY(h * 0.5176471f);
            }
            //设置文本
            {
                // COMPLEX_UNIT_PX matters here because getTextSize returned pixels; scaling from
                // the saved base means repeated calls don't compound.
                binding.tvBtnGo.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
            }
            //设置图标
            {
                ViewGroup.LayoutParams layoutParams = binding.ivArrow.getLayoutParams();
                layoutParams.width = (int) (baseArrowWidth * scale);
                layoutParams.height = (int) (baseArrowHeight * scale);
                binding.ivArrow.setLayoutParams(layoutParams);
            }
            // Language type 1 selects the Chinese banner, and every other value selects the
            // English one.
            if (ChannelUtils.getLanguageType() == 1) {
                binding.ivBanner.setImageDrawable(getResources().getDrawable(R.drawable.cutout_banner_chinese));
            } else {
                binding.ivBanner.setImageDrawable(getResources().getDrawable(R.drawable.cutout_banner_english));
            }
        });
    }

    public interface BannerListener {
        void onBannerClick();
    }
}
