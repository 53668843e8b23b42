/*
 * Binds three ColorSeekBar sliders, their value texts and plus/minus buttons inside the given root
 * view into a picker that edits one color in RGB or HSV mode, with two tabs to switch between
 * them. Both forms of the color are kept, in rgbValues and hsvValues. A slider or step button
 * edits the array of the active mode. notifyColorChanged then derives currentColor and the other
 * array, reports to the listener, and redraws the texts and slider gradients through
 * refreshDisplay. Slider positions are set from the arrays only by syncChannelBars, never from the
 * slider callbacks, and setColor and setHsv update the panel without calling the listener.
 */
package prilaren.com.pack.view.colorPicker;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.accordion.mockup.R;

public class ColorPickerPanel implements View.OnClickListener {
    /**
     * Receives every user edit; when null, changes are only shown in the panel.
     */
    private OnColorChangeListener listener;
    /**
     * Null until the constructor forces it to HSV and then RGB; after that it decides which array
     * the sliders and buttons edit and which texts and gradients are shown.
     */
    private ColorMode mode;
    private TextView hsbTabText;
    private TextView rgbTabText;
    private ImageView hsbTabIcon;
    private ImageView rgbTabIcon;
    private TextView labelChannel1;
    private TextView labelChannel2;
    private TextView labelChannel3;
    private TextView valueText1;
    private TextView valueText2;
    private TextView valueText3;
    private ColorSeekBar channelBar1;
    private ColorSeekBar channelBar2;
    private ColorSeekBar channelBar3;
    /**
     * Packed color last derived from the arrays; after construction it is opaque, since Color.rgb
     * and HSVToColor both give full alpha.
     */
    private int currentColor = Color.WHITE;
    /**
     * Red, green and blue in 0..255, kept in step with hsvValues by notifyColorChanged and setHsv.
     */
    private int[] rgbValues = new int[3];
    /**
     * Hue in degrees 0..360, with saturation and brightness as fractions 0..1, the layout that
     * Color.HSVToColor and colorToHSV use. setHsv replaces this array with the caller's own, so
     * later edits write into that array, and the listener receives this same array object.
     */
    private float[] hsvValues = new float[3];

    public ColorPickerPanel(View root, int initialColor, OnColorChangeListener listener) {
        this.listener = listener;
        channelBar1 = root.findViewById(R.id.sb_color_1);
        channelBar2 = root.findViewById(R.id.sb_color_2);
        channelBar3 = root.findViewById(R.id.sb_color_3);

        root.findViewById(R.id.tabRgb).setOnClickListener(this);
        root.findViewById(R.id.tabHSB).setOnClickListener(this);
        rgbTabText = root.findViewById(R.id.tvRgb);
        hsbTabText = root.findViewById(R.id.tvHsb);
        rgbTabIcon = root.findViewById(R.id.ivRgb);
        hsbTabIcon = root.findViewById(R.id.ivHsb);
        labelChannel1 = root.findViewById(R.id.tv_color_1);
        labelChannel2 = root.findViewById(R.id.tv_color_2);
        labelChannel3 = root.findViewById(R.id.tv_color_3);
        valueText1 = root.findViewById(R.id.tv_num_1);
        valueText2 = root.findViewById(R.id.tv_num_2);
        valueText3 = root.findViewById(R.id.tv_num_3);
        root.findViewById(R.id.iv_subtract_1).setOnClickListener(this);
        root.findViewById(R.id.iv_subtract_2).setOnClickListener(this);
        root.findViewById(R.id.iv_subtract_3).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_1).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_2).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_3).setOnClickListener(this);

        // The code treats percent as a 0..1 fraction of the track. In HSV mode this first slider
        // maps it onto 0..360 degrees; in RGB mode each slider maps it onto 0..255, truncated. For
        // example, 0.5 gives hue 180 or red 127.
        channelBar1.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStart(float percent) {

            }

            @Override
            public void onChange(float percent) {
                if (mode == ColorMode.HSV) {
                    hsvValues[0] = 360 * percent;
                } else {
                    rgbValues[0] = (int) (255 * percent);
                }
                notifyColorChanged();
            }
        });
        // Saturation and brightness store the fraction itself; only the RGB case scales it to
        // 0..255.
        channelBar2.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStart(float percent) {

            }

            @Override
            public void onChange(float percent) {
                if (mode == ColorMode.HSV) {
                    hsvValues[1] = percent;
                } else {
                    rgbValues[1] = (int) (255 * percent);
                }
                notifyColorChanged();
            }
        });
        channelBar3.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void onStart(float percent) {

            }

            @Override
            public void onChange(float percent) {
                if (mode == ColorMode.HSV) {
                    hsvValues[2] = percent;
                } else {
                    rgbValues[2] = (int) (255 * percent);
                }
                notifyColorChanged();
            }
        });

        // setColor runs while mode is still null, so its refreshDisplay fills the texts and
        // gradients through the RGB branch. The slider sync it posts reads mode only when it runs.
        setColor(initialColor);
        // start from HSV so that switching to RGB is not skipped
        mode = ColorMode.HSV;
        setMode(ColorMode.RGB);
    }

    /**
     * Returns early for the current mode, which is why the constructor first sets HSV. Otherwise
     * it flips the tab icons and text selection, relabels the channels, then redraws the texts and
     * gradients and repositions the sliders from the new mode's array. Both arrays already
     * describe the same color, so switching does not change it.
     */
    private void setMode(ColorMode newMode) {
        if (mode == newMode) {
            return;
        }
        if (newMode == ColorMode.RGB) {
            rgbTabIcon.setVisibility(View.VISIBLE);
            hsbTabIcon.setVisibility(View.INVISIBLE);
            rgbTabText.setSelected(true);
            hsbTabText.setSelected(false);
            labelChannel1.setText("R");
            labelChannel2.setText("G");
            labelChannel3.setText("B");
        } else {
            hsbTabIcon.setVisibility(View.VISIBLE);
            rgbTabIcon.setVisibility(View.INVISIBLE);
            hsbTabText.setSelected(true);
            rgbTabText.setSelected(false);
            labelChannel1.setText("H");
            labelChannel2.setText("S");
            labelChannel3.setText("B");
        }
        mode = newMode;
        refreshDisplay();
        syncChannelBars();
    }

    /**
     * Rebuilds currentColor from the active mode's array and overwrites the other array from it,
     * so the two stay consistent. For example, in RGB mode (255,0,0) gives hsvValues (0,1,1). The
     * listener is called before the texts and gradients are refreshed.
     */
    private void notifyColorChanged() {
        if (mode == ColorMode.HSV) {
            currentColor = Color.HSVToColor(hsvValues);
            rgbValues[0] = Color.red(currentColor);
            rgbValues[1] = Color.green(currentColor);
            rgbValues[2] = Color.blue(currentColor);
        } else {
            currentColor = Color.rgb(rgbValues[0], rgbValues[1], rgbValues[2]);
            Color.colorToHSV(currentColor, hsvValues);
        }
        if (listener != null) {
            listener.onColorChanged(currentColor, hsvValues);
        }
        refreshDisplay();
    }

    /**
     * Posts to channelBar3's message queue instead of setting the positions at once. The runnable
     * reads mode and the arrays when it runs, so any change made before then is what the sliders
     * show. Hue is divided by 360 and the RGB channels by 255 to get back the fractions that the
     * slider callbacks scale up.
     */
    private void syncChannelBars() {
        channelBar3.post(new Runnable() {
            @Override
            public void run() {
                if (mode == ColorMode.HSV) {
                    channelBar1.setPercent(hsvValues[0] / 360f);
                    channelBar2.setPercent(hsvValues[1]);
                    channelBar3.setPercent(hsvValues[2]);
                } else {
                    channelBar1.setPercent(rgbValues[0] / 255f);
                    channelBar2.setPercent(rgbValues[1] / 255f);
                    channelBar3.setPercent(rgbValues[2] / 255f);
                }
            }
        });
    }

    /**
     * Texts show hue in whole degrees and S and B as truncated percent, e.g. 0.456 shows 45. Each
     * bar gets a gradient of the current color with only its own channel swept from minimum to
     * maximum.
     */
    private void refreshDisplay() {
        if (mode == ColorMode.HSV) {
            valueText1.setText("" + (int) hsvValues[0]);
            valueText2.setText("" + (int) (hsvValues[1] * 100));
            valueText3.setText("" + (int) (hsvValues[2] * 100));
            // Three copies of the current HSV, so each bar's endpoints vary only its own channel
            // while the other two stay at their current values.
            float[] hsvStart = new float[3];
            float[] hsvEnd = new float[3];
            float[] hsvBrightness = new float[3];
            for (int i = 0; i < 3; ++i) {
                hsvStart[i] = hsvValues[i];
                hsvEnd[i] = hsvValues[i];
                hsvBrightness[i] = hsvValues[i];
            }
            // Hue 0 and 360 are both red, so the hue bar takes a stop every 60 degrees.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; ++i) {
                // The stops at 0, 60, ... 360 degrees keep the current saturation and brightness,
                // so a grey color with saturation 0 gives an all-grey hue bar.
                hsvStart[0] = i * 60f;
                hues[i] = Color.HSVToColor(hsvStart);
            }
            channelBar1.setGradient(hues);

            // The saturation bar runs from the grey of the current brightness (S=0) to the fully
            // saturated current hue (S=1).
            hsvEnd[1] = 0;
            int gradStart = Color.HSVToColor(hsvEnd);
            hsvEnd[1] = 1f;
            int gradEnd = Color.HSVToColor(hsvEnd);
            channelBar2.setGradient(gradStart, gradEnd);

            // The brightness bar runs from black (B=0) to the color at full brightness.
            hsvBrightness[2] = 0;
            gradStart = Color.HSVToColor(hsvBrightness);
            hsvBrightness[2] = 1f;
            gradEnd = Color.HSVToColor(hsvBrightness);
            channelBar3.setGradient(gradStart, gradEnd);
        } else {
            valueText1.setText("" + rgbValues[0]);
            valueText2.setText("" + rgbValues[1]);
            valueText3.setText("" + rgbValues[2]);

            // The same scheme in RGB. For example, with (100,150,200) the red bar runs from
            // (0,150,200) to (255,150,200) and the green bar from (100,0,200) to (100,255,200).
            int[] rgbStart = new int[3];
            int[] rgbEnd = new int[3];
            int[] rgbBlue = new int[3];
            for (int i = 0; i < 3; ++i) {
                rgbStart[i] = rgbValues[i];
                rgbEnd[i] = rgbValues[i];
                rgbBlue[i] = rgbValues[i];
            }
            rgbStart[0] = 0;
            int gradStart = Color.rgb(rgbStart[0], rgbStart[1], rgbStart[2]);
            rgbStart[0] = 255;
            int gradEnd = Color.rgb(rgbStart[0], rgbStart[1], rgbStart[2]);
            channelBar1.setGradient(gradStart, gradEnd);

            rgbEnd[1] = 0;
            gradStart = Color.rgb(rgbEnd[0], rgbEnd[1], rgbEnd[2]);
            rgbEnd[1] = 255;
            gradEnd = Color.rgb(rgbEnd[0], rgbEnd[1], rgbEnd[2]);
            channelBar2.setGradient(gradStart, gradEnd);

            rgbBlue[2] = 0;
            gradStart = Color.rgb(rgbBlue[0], rgbBlue[1], rgbBlue[2]);
            rgbBlue[2] = 255;
            gradEnd = Color.rgb(rgbBlue[0], rgbBlue[1], rgbBlue[2]);
            channelBar3.setGradient(gradStart, gradEnd);
        }
    }

    /**
     * Tab clicks only switch mode. Any other registered view is one of the six step buttons, which
     * moves its channel of the active mode by one step: 1 for RGB and hue, 0.01 for saturation and
     * brightness. The value is clamped to the channel's range, so red 255 plus one stays 255. The
     * change then goes through notifyColorChanged, and the sliders are repositioned because,
     * unlike a drag, the button did not move them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabRgb:
                setMode(ColorMode.RGB);
                break;
            case R.id.tabHSB:
                setMode(ColorMode.HSV);
                break;
            default:
                switch (mode) {
                    case RGB:
                        switch (v.getId()) {
                            case R.id.iv_subtract_1:
                                rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] - 1));
                                break;
                            case R.id.iv_subtract_2:
                                rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] - 1));
                                break;
                            case R.id.iv_subtract_3:
                                rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] - 1));
                                break;
                            case R.id.iv_plus_1:
                                rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] + 1));
                                break;
                            case R.id.iv_plus_2:
                                rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] + 1));
                                break;
                            case R.id.iv_plus_3:
                                rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] + 1));
                                break;
                        }
                        break;
                    case HSV:
                        switch (v.getId()) {
                            case R.id.iv_subtract_1:
                                // Hue clamps to 0..360; both ends are red.
                                hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] - 1));
                                break;
                            case R.id.iv_subtract_2:
                                hsvValues[1] = Math.min(1f, Math.max(0, hsvValues[1] - 0.01f));
                                break;
                            case R.id.iv_subtract_3:
                                hsvValues[2] = Math.min(1f, Math.max(0, hsvValues[2] - 0.01f));
                                break;
                            case R.id.iv_plus_1:
                                hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] + 1));
                                break;
                            case R.id.iv_plus_2:
                                hsvValues[1] = Math.min(1f, Math.max(0, hsvValues[1] + 0.01f));
                                break;
                            case R.id.iv_plus_3:
                                hsvValues[2] = Math.min(1f, Math.max(0, hsvValues[2] + 0.01f));
                                break;
                        }
                        break;
                }
                notifyColorChanged();
                syncChannelBars();
                break;
        }
    }

    /**
     * Converts the packed color into the existing hsvValues array and hands that same array to
     * setHsv. Any alpha in color is dropped, because setHsv rebuilds currentColor from HSV alone.
     */
    public void setColor(int color) {
        currentColor = color;
        Color.colorToHSV(color, hsvValues);
        setHsv(hsvValues);
    }

    /**
     * Adopts the caller's array as the panel's HSV state without copying it, then derives
     * currentColor and rgbValues from it. It redraws the texts, gradients and slider positions but
     * does not notify the listener. It expects three entries in the ranges that hsvValues uses.
     */
    public void setHsv(float[] hsv) {
        hsvValues = hsv;
        currentColor = Color.HSVToColor(hsv);
        rgbValues[0] = Color.red(currentColor);
        rgbValues[1] = Color.green(currentColor);
        rgbValues[2] = Color.blue(currentColor);
        refreshDisplay();
        syncChannelBars();
    }

    /**
     * Receives the new color and the panel's own HSV array after each slider drag or step-button
     * click.
     */
    public interface OnColorChangeListener {
        void onColorChanged(int color, float[] hsv);
    }

    public enum ColorMode {
        RGB, HSV
    }

}
