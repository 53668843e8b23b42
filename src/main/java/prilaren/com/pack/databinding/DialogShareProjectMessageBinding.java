/*
 * Binds the dialog_share_project_message layout to a card, a message text and a content layout,
 * each exposed as a public final field. inflate creates the tree and delegates to bind. bind
 * checks each looked-up child in turn and throws NullPointerException naming the first id it
 * cannot find. getRoot returns the root LinearLayout.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * Represents a binding for dialog_share_project_message.xml.
 */
public final class DialogShareProjectMessageBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView getCard;

    /**
     * Holds the root itself rather than a nested child, so this field and getRoot refer to the
     * same LinearLayout.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView messageText;


    private DialogShareProjectMessageBinding(@NonNull LinearLayout rootView,
            @NonNull CardView getCard,
            @NonNull LinearLayout contentLayout, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.getCard = getCard;
        this.contentLayout = contentLayout;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogShareProjectMessageBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break out of this block it names the view that
        // could not be found.
        missingId: {
            id = R.id.cv_get;
            CardView getCard = rootView.findViewById(id);
            if (getCard == null) {
                break missingId;
            }

            // The cast has no null check and no lookup. A root that is not a LinearLayout throws
            // ClassCastException here, before tv_message is searched.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.tv_message;
            TextView messageText = rootView.findViewById(id);
            if (messageText == null) {
                break missingId;
            }

            return new DialogShareProjectMessageBinding((LinearLayout) rootView, getCard,
                    contentLayout, messageText);
        }
        // The resource name, not the raw integer, goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogShareProjectMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogShareProjectMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the root here. When attachToParent is true, the view is
        // added by hand, so parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_share_project_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
