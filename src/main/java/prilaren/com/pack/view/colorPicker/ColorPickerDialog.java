/*
 * Wraps a ColorPickerPanel in a dialog and turns its single change callback into the
 * ColorChangeListener events. The dialog keeps the last colour and a hasSelect flag. Panel changes
 * set both, while show() and OK clear the flag. The dismiss listener registered in the constructor
 * reads both when the dialog closes. Build it through Builder, call setColor before show() to seed
 * the panel, and read getColor() at any time for the latest colour, which may not be confirmed
 * yet.
 */
package prilaren.com.pack.view.colorPicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.accordion.mockup.R;

/**
 * RGB/HSB colour picker (a ColorPickerPanel on dialog_color_picker). Every change made in it is
 * reported live (onColorSelecting, onColorPreview, onColorChanging); OK reports onColorSelected
 * and then onConfirm. Any close ends with onDismiss, whose hasSelect is true when the colour was
 * changed after the last show or OK and not confirmed.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Null when the Builder got no listener, so every report checks it first.
     */
    private final ColorChangeListener listener;
    private final ColorPickerPanel panel;
    private int color;
    private boolean hasSelect;

    private ColorPickerDialog(Builder builder) {
        super(builder.context, builder.themeResId);
        listener = builder.listener;
        setCancelable(builder.cancelable);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);
        setContentView(root);
        // The field color still holds 0 here, so the panel starts at 0 until setColor seeds it.
        // The lambda's color parameter hides the field, and the panel's hsv argument is dropped.
        panel = new ColorPickerPanel(root, color, (color, hsv) -> onColorChanged(color));
        root.findViewById(R.id.tvDone).setOnClickListener(v -> confirm());
        // The lambda reads color and hasSelect at dismiss time, so onDismiss gets the last colour
        // the panel reported or setColor stored.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(hasSelect, color);
            }
        });
    }

    /**
     * The colour the picker opens with; it is not reported.
     */
    public void setColor(int color) {
        this.color = color;
        panel.setColor(color);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void show() {
        // Clearing the flag here makes each showing start unchanged, so closing without touching
        // the panel reports hasSelect false even after an earlier showing changed the colour.
        hasSelect = false;
        super.show();
    }

    private void onColorChanged(int color) {
        this.color = color;
        hasSelect = true;
        if (listener != null) {
            listener.onColorSelecting(color);
            listener.onColorPreview(color);
            listener.onColorChanging(color);
        }
    }

    private void confirm() {
        // The flag is cleared before dismiss() because dismiss() runs the dismiss listener, which
        // must then report the confirmed colour as no longer pending.
        hasSelect = false;
        if (listener != null) {
            listener.onColorSelected(color);
            listener.onConfirm(color);
        }
        dismiss();
    }

    /**
     * Callbacks of the picker; each panel overrides the ones it needs.
     */
    public interface ColorChangeListener {
        /**
         * A live change (same moment as onColorPreview and onColorChanging).
         */
        default void onColorSelecting(int color) {
        }

        default void onColorPreview(int color) {
        }

        default void onColorChanging(int color) {
        }

        /**
         * OK was pressed; followed by onConfirm.
         */
        default void onColorSelected(int color) {
        }

        default void onConfirm(int color) {
        }

        default void onDismiss(boolean hasSelect, int color) {
        }
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private boolean cancelable = true;
        private ColorChangeListener listener;

        /**
         * themeResId 0 takes the context's dialog theme.
         */
        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(ColorChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(this);
        }
    }
}
