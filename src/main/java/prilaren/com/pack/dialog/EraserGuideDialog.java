/*
 * Shows the eraser tutorial as a pager of guide pages with a row of dots. onCreate sizes the
 * window and asks ConfigManager for the guides. The answer is moved to the UI thread, where
 * showGuides builds one EraserGuideHolder and one dot per guide and then sets the adapter.
 * Changing page selects the matching dot and replays that page's video, and dismiss detaches every
 * holder before closing. The holders list is shared by showGuides, the adapter and dismiss.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.DialogTutorialBinding;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.EraserGuideHolder;

/**
 * The eraser tutorial: one page per entry of guides/eraser_guide.json, each a looping video
 * with its tip, and one dot per page. The close button closes it.
 */
public class EraserGuideDialog extends BaseDialog {

    private DialogTutorialBinding binding;
    /**
     * Filled once by showGuides. The adapter serves pages straight from it, so the list order is
     * the page order.
     */
    private final List<EraserGuideHolder> holders = new ArrayList<>();

    public EraserGuideDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogTutorialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus 60dp; the height follows the pager content.
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        binding.closeButton.setOnClickListener(v -> dismiss());

        // The guides may arrive on a background thread.
        ConfigManager.getInstance().getEraserGuides(guides -> ThreadUtils.runOnUiThread(() -> showGuides(guides)));
    }

    /**
     * Nothing is built when the guides could not be read or the dialog closed meanwhile.
     */
    private void showGuides(List<EraserGuide> guides) {
        // Guides arriving after dismiss are dropped here. Holders built at that point would never
        // be detached, because dismiss has already run.
        if (guides == null || !isShowing()) {
            return;
        }
        for (EraserGuide guide : guides) {
            EraserGuideHolder holder = new EraserGuideHolder(getContext(), binding.tutorialPager);
            holder.bind(guide);
            holders.add(holder);

            ImageView point = new ImageView(getContext());
            point.setImageResource(R.drawable.selector_purchase_page_dot);
            // Each dot is 16dp square with 5dp padding on every side, which leaves a 6dp area for
            // the image.
            int size = DensityUtils.dp(16);
            point.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            int padding = DensityUtils.dp(5);
            point.setPadding(padding, padding, padding, padding);
            binding.pointsLayout.addView(point);
        }

        binding.tutorialPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero when the guide list is empty, which gives an empty pager and no dots.
                return holders.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // The page object is the view itself, because instantiateItem returns the view.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The view comes from the holder rather than being built here, so destroyItem only
                // removes it from the pager and the holder keeps it.
                View view = holders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        binding.tutorialPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
                // The page shown starts its video from the beginning.
                holders.get(position).replay();
            }
        });
        // ViewPager does not report the first page through onPageSelected, so its dot is selected
        // here. Its video is not replayed at this point.
        selectPoint(0);
    }

    private void selectPoint(int position) {
        // Marks exactly one dot as selected; a position past the last dot selects none.
        for (int i = 0; i < binding.pointsLayout.getChildCount(); i++) {
            binding.pointsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Stops the guide videos.
     */
    @Override
    public void dismiss() {
        // Every holder is detached, including pages the pager never displayed.
        for (EraserGuideHolder holder : holders) {
            holder.detach();
        }
        super.dismiss();
    }
}
