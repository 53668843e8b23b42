/*
 * Feeds AutoPollRecyclerView an effectively endless row of fixed-size images. It reports
 * Integer.MAX_VALUE items and maps each position back into the data with a modulo. setData
 * replaces the list and rebinds everything. Glide loads each item into a square ImageView built in
 * code.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.DensityUtils;

/**
 * Endless row of images for AutoPollRecyclerView: the items repeat, so the auto scroll never
 * reaches an end. An item is anything Glide loads (URL, path, Bitmap, drawable id).
 */
public class AutoPollImageAdapter extends RecyclerView.Adapter<AutoPollImageAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list, filled by copying in setData, so later changes to the caller's list
     * do not reach the adapter.
     */
    private final List<Object> data = new ArrayList<>();

    public AutoPollImageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Object> data) {
        this.data.clear();
        if (data != null) this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Thumbnails are 80dp squares with an 8dp gap after each, in the layout direction.
        int size = DensityUtils.dp(80);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMarginEnd(DensityUtils.dp(8));
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position modulo size repeats the data. With 3 items, position 7 shows item 1.
        Glide.with(context).load(data.get(position % data.size())).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        // Returning zero when the list is empty keeps onBindViewHolder from taking a modulo by
        // zero. Otherwise Integer.MAX_VALUE makes the row practically endless.
        return data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
