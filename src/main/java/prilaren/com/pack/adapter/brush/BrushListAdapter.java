/*
 * Shows a square thumbnail per brush and sends taps through a download-then-select flow.
 * selectedBrush is compared with equals on every bind, so the highlight follows the brush, not a
 * position. setSelectedBrush only repaints, while select also calls the listener's
 * onBrushSelected. The download callback goes through ThreadUtils.runOnUiThread before the adapter
 * is touched.
 */
package prilaren.com.pack.adapter.brush;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * Brush thumbnails; the selected brush is shown full, the others dimmed. A tap, when the listener
 * allows it (isSelectable), selects a brush whose images are there and reports it; a brush still to
 * download loads first and is then selected and reported.
 */
public class BrushListAdapter extends RecyclerView.Adapter<BrushListAdapter.BrushHolder> {

    private final Context context;
    private List<Brush> brushes;
    private Brush selectedBrush;
    private BrushSelectListener brushSelectListener;

    public BrushListAdapter(Context context) {
        this.context = context;
    }

    public void setBrushes(List<Brush> brushes) {
        this.brushes = brushes;
        notifyDataSetChanged();
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    /**
     * Highlights the brush without reporting it.
     */
    public void setSelectedBrush(Brush brush) {
        selectedBrush = brush;
        notifyDataSetChanged();
    }

    public void setBrushSelectListener(BrushSelectListener brushSelectListener) {
        this.brushSelectListener = brushSelectListener;
    }

    @NonNull
    @Override
    public BrushHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        int size = DensityUtils.dp(50);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new BrushHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull BrushHolder holder, int position) {
        Brush brush = brushes.get(position);
        ImageView image = (ImageView) holder.itemView;
        Glide.with(context).load(brush.getThumbnailPath()).into(image);
        boolean selected = brush.equals(selectedBrush);
        image.setSelected(selected);
        // Alpha is 1 for the selected brush, 0.3 while its download runs, and 0.6 otherwise. A
        // selected brush stays fully opaque even during a download.
        image.setAlpha(selected ? 1f : brush.downloadState == DownloadState.ING ? 0.3f : 0.6f);
        // The brush is captured at bind time. The position is read from the holder when the tap
        // happens.
        image.setOnClickListener(v -> onBrushClick(brush, holder.getAdapterPosition()));
    }

    private void onBrushClick(Brush brush, int position) {
        // A tap during a running download is ignored, so one brush never starts a second download.
        if (brush.downloadState == DownloadState.ING) return;
        // The listener can turn down a tap before any download starts.
        if (brushSelectListener != null && !brushSelectListener.isSelectable(brush)) return;
        // A true result is treated as the files being present, so the brush is selected at once
        // with no download.
        if (brush.updateDownloadState()) {
            select(brush, position);
            return;
        }
        // The position captured at tap time is used again when the download ends. That same row is
        // repainted and reported even if the list changed in the meantime.
        brush.download(state -> ThreadUtils.runOnUiThread(() -> {
            notifyItemChanged(position);
            // Both the reported state and the brush's own downloadState must be SUCCESS before the
            // brush is selected.
            if (state == DownloadState.SUCCESS && brush.downloadState == DownloadState.SUCCESS) {
                select(brush, position);
            }
        }));
        // Repaints the row at once, so a downloadState changed by the download call shows before
        // the download ends.
        notifyItemChanged(position);
    }

    private void select(Brush brush, int position) {
        // The highlight comes first, so the listener finds the adapter already showing the new
        // brush.
        setSelectedBrush(brush);
        if (brushSelectListener != null) brushSelectListener.onBrushSelected(brush, position);
    }

    @Override
    public int getItemCount() {
        return brushes == null ? 0 : brushes.size();
    }

    static class BrushHolder extends RecyclerView.ViewHolder {
        BrushHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }

    public interface BrushSelectListener {
        /**
         * False keeps the current brush (e.g. while a stroke is being drawn).
         */
        boolean isSelectable(Brush brush);

        void onBrushSelected(Brush brush, int position);
    }
}
