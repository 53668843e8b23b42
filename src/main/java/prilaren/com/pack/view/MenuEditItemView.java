/*
 * Shows one menu entry as an icon plus a name label, both taken from an inflated data-binding
 * layout. The layout is created once in the constructor, and both setters write straight into its
 * views.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prilaren.com.pack.databinding.ListitemMenuEditBinding;

public class MenuEditItemView extends FrameLayout {
    private ListitemMenuEditBinding binding;

    public MenuEditItemView(@NonNull Context context) {
        this(context, null);
    }

    public MenuEditItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        // attachToParent is true, so the layout's root becomes a child of this FrameLayout and
        // needs no separate addView.
        binding = ListitemMenuEditBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    public void setIconRes(int resId) {
        binding.icon.setImageResource(resId);
    }

    public void setNameStr(String name) {
        binding.nameLabel.setText(name);
    }
}
