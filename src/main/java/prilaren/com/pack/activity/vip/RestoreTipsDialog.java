/*
 * Shows a paged walkthrough of restore-purchase tips read asynchronously from
 * config/restore_tips.json, with one dot per page and previous, next and done buttons. onCreate
 * inflates the layout and starts loadTips. The result moves to the UI thread, where showTips
 * builds the page views and dots, attaches the pager listener and adapter, and wires the buttons.
 * updateIndicator keeps the dots, the next/done swap and the button states in step with the
 * selected page. currentPage remembers the last page so each change can be logged as forward or
 * back.
 */
package prilaren.com.pack.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.fasterxml.jackson.core.type.TypeReference;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.RestoreTip;
import prilaren.com.pack.databinding.DialogFailRestoreBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.DensityUtils;

public class RestoreTipsDialog extends BaseDialog {
    private DialogFailRestoreBinding binding;


    public RestoreTipsDialog(Context host) {
        super(host, R.style.Dialog);
    }

    private void onCloseClick(View view) {
        EventTracker.track("恢复购买教程_关闭");
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogFailRestoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The close click is bound here so the dialog can be closed even before the tips arrive.
        ButterKnife.bind(this);
        binding.closeImage.setOnClickListener(this::onCloseClick);

        loadTips();
    }

    /**
     * Last page reported by onPageSelected; it starts at 0, matching the first updateIndicator(0)
     * call.
     */
    private int currentPage;

    /**
     * Marks only the dot at the given page as selected; for 3 pages and page 2, next is hidden,
     * done is shown and the previous button is enabled.
     */
    private void updateIndicator(int currentPage) {
        int count = binding.pageLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = binding.pageLayout.getChildAt(i);
            child.setSelected(i == currentPage);
        }

        if (currentPage == count - 1) {
            binding.nextButton.setVisibility(View.GONE);
            binding.doneButton.setVisibility(View.VISIBLE);
        } else {
            binding.nextButton.setVisibility(View.VISIBLE);
            binding.doneButton.setVisibility(View.GONE);
        }

        binding.lastButton.setEnabled(currentPage != 0);
        binding.nextButton.setEnabled(currentPage != count - 1);
    }

    /**
     * The read callback may run off the UI thread, so showTips is posted to it.
     */
    private void loadTips() {
        ConfigManager.readEntityAsync("config/restore_tips.json", new TypeReference<List<RestoreTip>>() {
                },
                new ResultCallback<List<RestoreTip>>() {
                    @Override
                    public void onResult(final List<RestoreTip> tips) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTips(tips);
                            }
                        });
                    }
                });
    }

    /**
     * A null result leaves the dialog without pages; old dots are removed first so a repeated load
     * does not double them.
     */
    private void showTips(List<RestoreTip> tips) {
        if (tips == null) {
            return;
        }

        final List<View> pages = new ArrayList<>();
        binding.pageLayout.removeAllViews();
        for (int i = 0; i < tips.size(); i++) {
            RestoreTip tip = tips.get(i);
            // Pages are built once and kept in the list, and the adapter reuses these views
            // instead of inflating new ones.
            View view = getLayoutInflater().inflate(R.layout.page_restore_tips, binding.viewPager, false);
            pages.add(view);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvTips = view.findViewById(R.id.tvTips);

            tvTitle.setText(tip.getLcTitle());
            tvTips.setText(tip.getLcContent());

            // Each dot is 16dp square with 5dp padding and remembers its own index, so tapping it
            // jumps straight to that page.
            ImageView ivIndicator = new ImageView(getHostContext());
            ivIndicator.setImageResource(R.drawable.selector_purchase_page_dot);
            final int index = i;
            ivIndicator.setOnClickListener(v -> onDotClick(index, v));
            int size = DensityUtils.dp(16);
            ivIndicator.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            int padding = DensityUtils.dp(5);
            ivIndicator.setPadding(padding, padding, padding, padding);
            binding.pageLayout.addView(ivIndicator);
        }

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the position inside the page list, and comparing it with
                // currentPage decides whether a forward or back event is logged.
                position = position % pages.size();
                if (currentPage < position) {
                    EventTracker.track("恢复购买教程_下一页");
                } else if (currentPage > position) {
                    EventTracker.track("恢复购买教程_上一页");
                }
                currentPage = position;
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        binding.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Identity works because instantiateItem returns the page view itself as the key.
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same cached view that instantiateItem added for that position.
                View view = pages.get(position % pages.size());
                container.removeView(view);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pages.get(position % pages.size());
                container.addView(view);
                return view;
            }
        });

        binding.lastButton.setOnClickListener(this::onPrevClick);

        binding.nextButton.setOnClickListener(view -> onNextClick(pages, view));
        binding.doneButton.setOnClickListener(this::onOkClick);
        binding.closeImage.setOnClickListener(this::onCloseClick);

        // Draws the initial state for page 0, since setting the adapter does not call
        // onPageSelected.
        updateIndicator(0);
    }

    private void onDotClick(int index, View view) {
        binding.viewPager.setCurrentItem(index);
    }

    /**
     * The back event is logged even on the first page, where the click then does nothing.
     */
    private void onPrevClick(View view) {
        EventTracker.track("恢复购买教程_上一页");
        int index = binding.viewPager.getCurrentItem() - 1;
        if (index < 0) {
            return;
        }
        binding.viewPager.setCurrentItem(index);
    }

    /**
     * Stops at the last index, so a tap there logs the event but keeps the page.
     */
    private void onNextClick(List<View> pages, View view) {
        EventTracker.track("恢复购买教程_下一页");
        int index = binding.viewPager.getCurrentItem() + 1;
        if (index >= pages.size()) {
            return;
        }
        binding.viewPager.setCurrentItem(index);
    }

    /**
     * Only reachable on the last page, where updateIndicator shows the done button.
     */
    private void onOkClick(View view) {
        EventTracker.track("恢复购买教程_最后一页确定");
        dismiss();
    }

}
