/*
 * A vertical list of logo groups used for cutout picking. On construction it asks ConfigManager
 * for the logo groups of type 4 and fills the adapter on the UI thread. Data passed to setData
 * takes precedence over that loaded data, whichever arrives first. Item selections are forwarded
 * to LogoListener: a null logo becomes onLogoEmpty and a real one becomes onLogoSelected. A group
 * click also reports onLogoEmpty.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import prilaren.com.pack.adapter.ItemCallback;
import prilaren.com.pack.adapter.logo.LogoFragmentAdapter;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.ViewTemplateCutoutBinding;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;

public class LogoCutoutView extends FrameLayout {

    private LogoFragmentAdapter adapter;
    private LogoListener listener;
    private boolean dataSet;
    ViewTemplateCutoutBinding binding;
    /**
     * The context is kept for the lifecycle check in updateLogos, which casts it to Activity, so
     * this view must be built with an Activity context.
     */
    private final Context context;

    public LogoCutoutView(@NonNull Context context) {
        super(context);
        binding = ViewTemplateCutoutBinding.inflate(LayoutInflater.from(context), this, true);
        this.context = context;
        initRecyclerView();
        // The request is made only after initRecyclerView, so the adapter already exists whenever
        // the result arrives.
        observeLogos();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvCutout.setLayoutManager(layoutManager);
        adapter = new LogoFragmentAdapter(getContext());
        binding.rvCutout.setAdapter(adapter);
        adapter.setItemCallback(new ItemCallback<Logo>() {
            @Override
            public void onItemClick(Logo data) {

            }

            @Override
            public void onItemSelected(Logo logo) {
                if (listener != null) {
                    if (logo == null) {
                        listener.onLogoEmpty();
                    } else {
                        listener.onLogoSelected(logo);
                    }
                }
            }
        });
        adapter.setGroupListener(new LogoFragmentAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(LogoGroup group) {
                if (listener != null) {
                    listener.onLogoEmpty();
                }
            }
        });
        adapter.setCompactMode(true);
        // In compact mode each item is given a size of 150dp, converted to pixels.
        adapter.setItemSize(DensityUtils.dp(150));
    }

    private void updateLogos(List<LogoGroup> logoGroups) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        Activity activity = (Activity) ctx;
        // The load result is applied only while the activity is alive and only if setData has not
        // run. This lets explicit data win even when the load finishes later.
        if (!activity.isFinishing()
                && !activity.isDestroyed()
                && logoGroups != null
                && !dataSet
                && adapter != null) {
            adapter.setData(logoGroups);
        }
    }

    private void onLogosLoaded(List<LogoGroup> logoGroups) {
        // The config callback may arrive on another thread, so applying the result is posted to
        // the UI thread.
        ThreadUtils.runOnUiThread(() -> updateLogos(logoGroups));
    }

    private void observeLogos() {
        ConfigManager.getInstance().getLogoGroupsByType(4, this::onLogosLoaded);
    }

    public void setData(List<LogoGroup> logoList) {
        if (logoList == null) {
            return;
        }
        // The flag is set before the adapter is updated, so any later config result is ignored.
        dataSet = true;
        if (adapter != null) {
            adapter.setData(logoList);
        }
    }

    public void setListener(LogoListener listener) {
        this.listener = listener;
    }

    public interface LogoListener {
        void onLogoEmpty();

        void onLogoSelected(Logo logo);
    }
}
