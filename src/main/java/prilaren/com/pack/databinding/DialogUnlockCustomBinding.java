/*
 * Exposes the views of the dialog_unlock_custom layout: an upgrade control, a container, an image,
 * a close button, a scroll view and a MutableVideoView, plus the root LinearLayout. The inflate
 * overloads build the view tree and pass its root to bind. bind checks six ids in a fixed order,
 * and a null result for any of them ends in a NullPointerException naming that id. Because every
 * field is final and set once, the references stay fixed for the lifetime of the binding.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.videoview.MutableVideoView;

/**
 * Represents a binding for dialog_unlock_custom.xml.
 */
public final class DialogUnlockCustomBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Although named as a button, it is declared as TextView. The view under btnUpgrade therefore
     * only needs to be a TextView or a subclass.
     */
    @NonNull
    public final TextView upgradeButton;

    /**
     * Unlike the container fields of some other bindings, this one is looked up by its own id,
     * container, so it need not be the root.
     */
    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final ImageView customImage;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ScrollView scrollView;

    /**
     * Typed as the project's MutableVideoView. The view under videoCustom must be that class or a
     * subclass, or bind throws ClassCastException at the assignment.
     */
    @NonNull
    public final MutableVideoView customVideo;


    /**
     * Parameters are positional, and the two ImageView arguments share a type. Swapping
     * customImage and closeButton in a call would compile and mix up the fields.
     */
    private DialogUnlockCustomBinding(@NonNull LinearLayout rootView,
            @NonNull TextView upgradeButton, @NonNull LinearLayout containerLayout,
            @NonNull ImageView customImage, @NonNull ImageView closeButton,
            @NonNull ScrollView scrollView,
            @NonNull MutableVideoView customVideo) {
        this.rootView = rootView;
        this.upgradeButton = upgradeButton;
        this.containerLayout = containerLayout;
        this.customImage = customImage;
        this.closeButton = closeButton;
        this.scrollView = scrollView;
        this.customVideo = customVideo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUnlockCustomBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order below and stop at the first null. id keeps the id just tried,
        // so the error path reports exactly that one.
        missingId: {
            id = R.id.btnUpgrade;
            TextView upgradeButton = rootView.findViewById(id);
            if (upgradeButton == null) {
                break missingId;
            }

            id = R.id.container;
            LinearLayout containerLayout = rootView.findViewById(id);
            if (containerLayout == null) {
                break missingId;
            }

            id = R.id.imageCustom;
            ImageView customImage = rootView.findViewById(id);
            if (customImage == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.videoCustom;
            MutableVideoView customVideo = rootView.findViewById(id);
            if (customVideo == null) {
                break missingId;
            }

            // The root is cast here only after all six children are found. A root of another type
            // throws ClassCastException rather than the missing-view exception.
            return new DialogUnlockCustomBinding((LinearLayout) rootView, upgradeButton,
                    containerLayout, customImage, closeButton, scrollView, customVideo);
        }
        // Converts the failing numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogUnlockCustomBinding inflate(@NonNull LayoutInflater inflater) {
        // This overload has no parent, so the root is neither given parent layout params nor
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogUnlockCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the root. The explicit step below does
        // it instead, and it requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_unlock_custom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
