/*
 * Wraps the inflated dialog_progress_bar layout and holds typed references to its progress bar and
 * two text views, so callers read fields instead of searching the tree again. Both inflate
 * overloads end in bind. bind resolves each child by id in a fixed order and builds the instance
 * only when all three are found. A missing child stops binding with a NullPointerException that
 * names the first absent id, and getRoot returns the RelativeLayout root.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * Represents a binding for dialog_progress_bar.xml.
 */
public final class DialogProgressBarBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView progressText;


    private DialogProgressBarBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull TextView cancelText,
            @NonNull TextView progressText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.cancelText = cancelText;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogProgressBarBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error path below. Because
        // id is assigned just before each lookup, it still holds the id that failed when control
        // leaves the block.
        missingId: {
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView cancelText = rootView.findViewById(id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_progress;
            TextView progressText = rootView.findViewById(id);
            if (progressText == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root of another type throws
            // ClassCastException here even when all three children exist.
            return new DialogProgressBarBinding((RelativeLayout) rootView, progressBar, cancelText,
                    progressText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogProgressBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false, so the inflater uses parent only to create layout
        // params for the new root. Attaching is done by hand below, so attachToParent may be true
        // only when parent is non-null.
        View root = inflater.inflate(R.layout.dialog_progress_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
