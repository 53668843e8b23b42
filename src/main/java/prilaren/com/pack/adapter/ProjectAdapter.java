/*
 * Shows a list of projects as two-column grid cards in a RecyclerView. Each row is inflated from a
 * layout and its views are bound. bindData then sizes the image to the project's aspect ratio,
 * shows a VIP badge for pro projects the user has no access to, and loads the preview or full
 * image with Glide. Clicks on the image or the more button go to the optional listener along with
 * the row's project. The column width is computed on first use and kept in itemWidth.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.accordion.mockup.R;

import java.io.File;
import java.util.List;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.view.RoundImageView;

/**
 * 一个图片结构的适配器
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
    public List<Project> projects;
    // -1 means the column width still has to be computed
    public int itemWidth = -1;

    public OnProjectActionListener listener;

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of causing an error.
        return projects == null ? 0 : projects.size();
    }

    public final int calculateImageHeight(float ratio) {
        if (itemWidth == -1) {
            // Screen width minus three 12dp gaps, split between two columns: if the screen is
            // 1080px and dp(12) is 36px, the width is (1080 - 108) / 2 = 486.
            itemWidth = (DensityUtils.getScreenWidth() - DensityUtils.dp(12.0f) * 3) / 2;
        }
        // The height scales with the ratio, so a ratio of 1.5 on a width of 486 gives 729, with
        // any fraction truncated.
        return (int) (itemWidth * ratio);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_project, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        public RoundImageView ivImage;
        @BindView(R.id.tvId)
        public TextView tvId;
        @BindView(R.id.ivMore)
        public ImageView ivMore;
        @BindView(R.id.ivVip)
        public ImageView ivVip;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(int position) {
            Project project = projects.get(position);

            ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
            // Multiplying by 1f forces float division, so a height of 600 and a width of 400 give
            // 1.5 instead of 1.
            lp.height = calculateImageHeight(project.prh * 1f / project.prw);
            ivImage.setLayoutParams(lp);

            tvId.setVisibility(View.INVISIBLE);
            if (project.pro && !BillingManager.checkAccess()) {
                ivVip.setVisibility(View.VISIBLE);
            } else {
                ivVip.setVisibility(View.INVISIBLE);
            }

            File imageFile = new File(project.getPreviewImagePath());
            // Uses the full image when no preview file exists on disk.
            String path = imageFile.exists() ? project.getPreviewImagePath() : project.getImagePath();
            // edit time as signature so an edited project is not served from the cache
            Glide.with(ivImage)
                    .load(path)
                    .placeholder(R.drawable.mockup_text_2)
                    .apply(new RequestOptions().signature(new ObjectKey(project.editTime)))
                    .into(ivImage);

            // The listeners are set again on every bind, so a recycled holder reports the project
            // it currently shows.
            ivImage.setOnClickListener(v -> onImageClick(project, v));
            ivMore.setOnClickListener(v -> onMoreClick(project, v));
        }

        public void onImageClick(Project project, View v) {
            if (listener != null) {
                listener.onItemClick(project);
            }
        }

        public void onMoreClick(Project project, View v) {
            if (listener != null) {
                listener.onMoreClick(project);
            }
        }
    }

    public interface OnProjectActionListener {
        void onItemClick(Project project);

        void onMoreClick(Project project);
    }
}
