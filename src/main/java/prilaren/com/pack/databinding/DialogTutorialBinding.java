/*
 * Binds the dialog_tutorial layout to a close button, a points row and a ViewPager, with the root
 * available through getRoot. The inflate overloads produce the view tree and call bind. bind looks
 * the three children up in order and creates the instance only if each is present. Otherwise, it
 * throws NullPointerException carrying the resource name of the first absent id.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.accordion.mockup.R;

/**
 * Represents a binding for dialog_tutorial.xml.
 */
public final class DialogTutorialBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final LinearLayout pointsLayout;

    /**
     * This is the androidx ViewPager, so the view under viewPager must be that class or a
     * subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final ViewPager tutorialPager;


    private DialogTutorialBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
            @NonNull LinearLayout pointsLayout, @NonNull ViewPager tutorialPager) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.pointsLayout = pointsLayout;
        this.tutorialPager = tutorialPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTutorialBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips construction. id is assigned before each lookup, so it
        // names the view that returned null.
        missingId: {
            id = R.id.ivClose;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.llPoints;
            LinearLayout pointsLayout = rootView.findViewById(id);
            if (pointsLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager tutorialPager = rootView.findViewById(id);
            if (tutorialPager == null) {
                break missingId;
            }

            // The root is cast only at construction, after all three children are found. A
            // non-LinearLayout root throws ClassCastException here.
            return new DialogTutorialBinding((LinearLayout) rootView, closeButton, pointsLayout,
                    tutorialPager);
        }
        // getResourceName converts the integer id to its package:type/entry name for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogTutorialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTutorialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout params. The explicit addView below
        // does any attaching, which needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
