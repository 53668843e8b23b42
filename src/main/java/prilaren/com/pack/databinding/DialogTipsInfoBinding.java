/*
 * Gives typed access to the dialog_tips_info layout: a close button, a scroll view, content and
 * title text views, and the root LinearLayout. The inflate overloads create the view tree and pass
 * it to bind. bind resolves each child in order and builds the instance only when all four are
 * present. If a child is absent, bind throws NullPointerException naming the first missing id, so
 * a layout edit that drops or renames one of these ids fails at binding time.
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

/**
 * Represents a binding for dialog_tips_info.xml.
 */
public final class DialogTipsInfoBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView closeButton;

    /**
     * Typed as ScrollView. The view under scrollView must be that class or a subclass, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView titleText;


    private DialogTipsInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
            @NonNull ScrollView contentScroll, @NonNull TextView contentText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.contentScroll = contentScroll;
        this.contentText = contentText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTipsInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each id is recorded before its lookup. A null result breaks out of the block with id
        // still naming the view that was not found.
        missingId: {
            id = R.id.ivClose;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView contentScroll = rootView.findViewById(id);
            if (contentScroll == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView contentText = rootView.findViewById(id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast only here, after all children are found. A root of the wrong type
            // therefore throws ClassCastException rather than the missing-view exception.
            return new DialogTipsInfoBinding((LinearLayout) rootView, closeButton, contentScroll,
                    contentText, titleText);
        }
        // The numeric id is converted to its resource name so the message identifies the absent
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogTipsInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTipsInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached by the inflater. parent only contributes layout params, and
        // attachment is left to the check below.
        View root = inflater.inflate(R.layout.dialog_tips_info, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

}
