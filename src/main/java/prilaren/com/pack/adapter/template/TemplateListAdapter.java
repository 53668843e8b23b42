/*
 * Keeps two references, selected and confirmed, so that a tap is tentative. onTemplateClick moves
 * the old selection into confirmed and the tapped template into selected, and setSelectConfirmed
 * later accepts or rolls back. Bind draws each cell from ThumbnailCache and sets its alpha by
 * selection and download state. A tapped template that is not ready is downloaded through
 * DownloadHelper and unzipped, and the refresh and onDownloadFinished are posted to the UI thread.
 */
package prilaren.com.pack.adapter.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.helper.preview.ThumbnailCache;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * The templates of all groups in one row, each shown by its cached thumbnail (ThumbnailCache),
 * the selected one full, the others dimmed. A tap (while the listener is enabled) selects the
 * template and reports onTemplateClick; a template still to download is fetched and unpacked, and
 * then reported through onDownloadFinished (touch: the download came from a tap).
 */
public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.TemplateHolder> {

    private final Context context;
    private final TemplateItemListener listener;
    private List<TemplateProject> data;
    /**
     * bind compares this by reference, so only the exact object from data is drawn as selected.
     */
    private TemplateProject selected;
    /**
     * The selection before the last tap, restored by setSelectConfirmed(false).
     */
    private TemplateProject confirmed;

    public TemplateListAdapter(Context context, TemplateItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<TemplateProject> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<TemplateProject> getData() {
        return data;
    }

    /**
     * Selects the template of the same id, without reporting a tap; with scroll the listener is
     * asked to bring it into view.
     */
    public void setSelected(TemplateProject project, boolean scroll) {
        // Matching is by templateId, so a project object from elsewhere still selects its entry in
        // data. With no match, the selection is left as it was.
        if (data == null || project == null) return;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).templateId == project.templateId) {
                // Both references are set, so a later setSelectConfirmed(false) keeps this
                // selection rather than rolling back past it.
                selected = confirmed = data.get(i);
                notifyDataSetChanged();
                if (scroll) listener.onScrollToPosition(i);
                return;
            }
        }
    }

    /**
     * true keeps the tapped template selected; false goes back to the one selected before it.
     */
    public void setSelectConfirmed(boolean confirm) {
        if (confirm) {
            // For example, with A selected, a tap on B sets confirmed A and selected B. Then false
            // makes A selected again, while true makes B the confirmed selection.
            confirmed = selected;
        } else {
            selected = confirmed;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        int size = DensityUtils.dp(80);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new TemplateHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
        TemplateProject project = data.get(position);
        ImageView image = (ImageView) holder.itemView;
        // Binding only reads the cache and does not load a thumbnail itself.
        Bitmap thumbnail = ThumbnailCache.getInstance().getCachedBitmap(project.templateId);
        image.setImageBitmap(thumbnail);
        boolean isSelected = project == selected;
        image.setSelected(isSelected);
        // The selected cell gets 1. Others get 0.3 while downloading and 0.6 otherwise.
        image.setAlpha(isSelected ? 1f : project.downloadState == DownloadState.ING ? 0.3f : 0.6f);
        image.setOnClickListener(v -> onTemplateClick(project, holder.getAdapterPosition()));
    }

    private void onTemplateClick(TemplateProject project, int position) {
        // A disabled listener or a holder without an adapter position ignores the tap and changes
        // nothing.
        if (!listener.isEnabled() || position == RecyclerView.NO_POSITION) return;
        confirmed = selected;
        selected = project;
        notifyDataSetChanged();
        listener.onTemplateClick(project, position);
        // A download starts only after onTemplateClick has run, and only when the template is not
        // already downloading and updateDownloadState returns false.
        if (project.downloadState != DownloadState.ING && !project.updateDownloadState()) {
            download(project, position, true);
        }
    }

    private void download(TemplateProject project, int position, boolean touch) {
        // The state is marked ING before the request, so a second tap does not start another
        // download and the cell dims at once.
        project.downloadState = DownloadState.ING;
        notifyItemChanged(position);
        DownloadHelper.getInstance().download(project.name, project.getFileUrl(), project.getFileZipPath(),
                (key, current, total, state) -> {
                    // Progress callbacks are ignored, and only a final state is handled.
                    if (state == DownloadState.ING) return;
                    // Checks run in order and stop at the first false: unzipping only after
                    // SUCCESS, then updateDownloadState. Any false marks the project FAIL.
                    boolean ready = state == DownloadState.SUCCESS && project.unZipFile() && project.updateDownloadState();
                    if (!ready) project.downloadState = DownloadState.FAIL;
                    ThreadUtils.runOnUiThread(() -> {
                        // position is the one taken at the tap, and the row is refreshed on the UI
                        // thread.
                        notifyItemChanged(position);
                        // onDownloadFinished is called only on success. A failure shows only in
                        // the cell.
                        if (ready) listener.onDownloadFinished(project, position, touch);
                    });
                });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        TemplateHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }

    public interface TemplateItemListener {
        void onDownloadFinished(TemplateProject project, int position, boolean touch);

        void onTemplateClick(TemplateProject project, int position);

        /**
         * False ignores taps.
         */
        boolean isEnabled();

        void onScrollToPosition(int position);
    }
}
