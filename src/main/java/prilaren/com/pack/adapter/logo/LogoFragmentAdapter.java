/*
 * Flattens logo groups into one mixed list of name rows and logo rows, and picks each row's view
 * type by the row's class. It tracks one selected logo. setData rebuilds the rows, and
 * setCompactMode and setItemSize rebind every row. A logo tap goes to onLogoClick, which toggles
 * the selection, refreshes only the old and new rows and then reports to the callback.
 */
package prilaren.com.pack.adapter.logo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.ItemCallback;
import prilaren.com.pack.bean.cutout.PokeCutoutSources;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.databinding.ListitemLogoBinding;
import prilaren.com.pack.databinding.ListitemSymbolGroupBinding;
import prilaren.com.pack.utils.ChannelUtils;

/**
 * Logo groups as one list: each group's name row, then its logos. A tap on a name row goes to the
 * group listener. A tap on a logo selects it (onItemClick, then onItemSelected with the logo); a
 * tap on the selected logo clears the selection (onItemSelected with null). Compact mode shows the
 * logo images without their labels.
 */
public class LogoFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these and onCreateViewHolder picks the binding by them.
     * onBindViewHolder relies on each holder's class matching its row's class.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_LOGO = 1;

    private final Context context;
    /**
     * LogoGroup and Logo rows in display order.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Both listeners may stay null; every use checks for null first.
     */
    private ItemCallback<Logo> itemCallback;
    private OnGroupClickListener groupListener;
    private boolean compactMode;
    private int itemSize;
    /**
     * bind compares this by reference (==), and onLogoClick finds its row with rows.indexOf.
     * setData leaves it as it is.
     */
    private Logo selected;

    public LogoFragmentAdapter(Context context) {
        this.context = context;
    }

    public void setItemCallback(ItemCallback<Logo> itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setGroupListener(OnGroupClickListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        notifyDataSetChanged();
    }

    /**
     * Width of a logo image in pixels; 0 keeps the layout's size.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    /**
     * Rows come out as a group, its logos, then the next group. For example, group A with logos a1
     * and a2 followed by group B with null logos gives rows A, a1, a2, B.
     */
    public void setData(List<LogoGroup> groups) {
        rows.clear();
        for (LogoGroup group : groups) {
            rows.add(group);
            if (group.logos != null) {
                rows.addAll(group.logos);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a LogoGroup is treated as a logo row.
        return rows.get(position) instanceof LogoGroup ? TYPE_GROUP : TYPE_LOGO;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(ListitemSymbolGroupBinding.inflate(inflater, parent, false));
        }
        return new LogoHolder(ListitemLogoBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((LogoGroup) row);
        } else {
            ((LogoHolder) holder).bind((Logo) row);
        }
    }

    private void onLogoClick(Logo logo) {
        // old is read before selected changes, so the previously selected row gets redrawn
        // unselected. indexOf gives -1 when nothing was selected, and that refresh is then
        // skipped.
        int old = rows.indexOf(selected);
        // Tapping the already selected logo sets selected to null, which is the toggle off.
        selected = selected == logo ? null : logo;
        if (old >= 0) notifyItemChanged(old);
        // After a toggle off, old already covers the tapped row, so only a new selection needs
        // this second refresh.
        if (selected != null) notifyItemChanged(rows.indexOf(selected));
        if (itemCallback != null) {
            itemCallback.onItemClick(logo);
            // onItemSelected always comes after onItemClick. It gets the new selection, which is
            // null after a toggle off.
            itemCallback.onItemSelected(selected);
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        private final ListitemSymbolGroupBinding binding;

        GroupHolder(ListitemSymbolGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(LogoGroup group) {
            binding.categoryLabel.setText(ChannelUtils.getLocalizedText(group.localizedName, group.name));
            // The listener is set again on every bind with this row's group, so a recycled holder
            // reports the group it shows now.
            itemView.setOnClickListener(v -> {
                if (groupListener != null) groupListener.onGroupClick(group);
            });
        }
    }

    class LogoHolder extends RecyclerView.ViewHolder {
        private final ListitemLogoBinding binding;

        LogoHolder(ListitemLogoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Logo logo) {
            // With itemSize 0 the layout params are left untouched and the layout's own size
            // applies.
            if (itemSize > 0) {
                ViewGroup.LayoutParams lp = binding.image.getLayoutParams();
                lp.width = itemSize;
                // Keeps the logo's aspect ratio; a logo without a size is square.
                lp.height = logo.width > 0 ? itemSize * logo.height / logo.width : itemSize;
                binding.image.setLayoutParams(lp);
            }
            if (logo.logoSources != null) {
                Glide.with(context).load(logo.logoSources.getImagePath(logo.isCutoutTemplate)).into(binding.image);
            }
            // The vip badge shows for every unlock type other than UNLOCK, and compact mode does
            // not hide it.
            binding.vip.setVisibility(logo.unlockType != PokeCutoutSources.UnlockType.UNLOCK ? View.VISIBLE : View.GONE);
            binding.newLabel.setVisibility(!compactMode && logo.newAdd ? View.VISIBLE : View.GONE);
            binding.idLabel.setVisibility(compactMode ? View.GONE : View.VISIBLE);
            binding.unlockTime.setVisibility(compactMode ? View.GONE : View.VISIBLE);
            // The selected state matches only the same Logo object that onLogoClick stored.
            itemView.setSelected(logo == selected);
            itemView.setOnClickListener(v -> onLogoClick(logo));
        }
    }

    public interface OnGroupClickListener {
        void onGroupClick(LogoGroup group);
    }
}
