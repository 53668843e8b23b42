/*
 * Captures the state of one text edit for undo and redo. Each constructor builds a new TextExtra
 * from the given one; the color-type constructors also record every swatch's color in list order
 * and the selected color, and the shadow form adds an index.
 */
package prilaren.com.pack.helper.undo;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.view.colorView.ColorSwatchButton;

public class EditAction {
    /**
     * UndoRedoManager switches on these values to pick the toast text and the side list an action
     * belongs to.
     */
    public static final int TYPE_FONT = 1;
    public static final int TYPE_COLOR = 2;
    public static final int TYPE_SPACING = 3;
    public static final int TYPE_STROKE = 4;
    public static final int TYPE_SHADOW = 5;
    public static final int TYPE_CURVE = 6;
    public static final int TYPE_BACKGROUND = 7;
    public static final int TYPE_TEXT = 8;


    public int type;
    public TextExtra textExtra;
    /**
     * Holds the getColor() value of each swatch, in the order of the swatch list.
     */
    public List<Integer> colorIds;
    public int color;
    /**
     * True when no swatch was selected; color is then left at 0 and has no meaning.
     */
    public boolean noColor;
    /**
     * Set only by the shadow constructor, which UndoRedoManager calls with its processValue; 0 in
     * the other forms.
     */
    public int index;

    /**
     * 单一类型，只存text
     */
    public EditAction(int type, TextExtra extra) {
        this.type = type;
        textExtra = new TextExtra(extra);
    }

    /**
     * 颜色类型，存颜色列表和选中的颜色
     */
    public EditAction(int type, TextExtra extra, List<ColorSwatchButton> swatchButtons, ColorSwatchButton selectedSwatch) {
        this.type = type;
        textExtra = new TextExtra(extra);
        colorIds = new ArrayList<>(swatchButtons.size());
        for (ColorSwatchButton swatch : swatchButtons) {
            colorIds.add(swatch.getColor());
        }
        if (selectedSwatch == null) {
            noColor = true;
        } else {
            color = selectedSwatch.getColor();
        }
    }

    /**
     * 阴影颜色类型，存颜色列表、选中的颜色和index
     */
    public EditAction(int type, TextExtra extra, List<ColorSwatchButton> swatchButtons, ColorSwatchButton selectedSwatch, int index) {
        this.type = type;
        this.textExtra = new TextExtra(extra);
        this.colorIds = new ArrayList<>(swatchButtons.size());
        for (ColorSwatchButton swatch : swatchButtons) {
            colorIds.add(swatch.getColor());
        }
        if (selectedSwatch == null) {
            noColor = true;
        } else {
            color = selectedSwatch.getColor();
        }
        this.index = index;
    }
}
