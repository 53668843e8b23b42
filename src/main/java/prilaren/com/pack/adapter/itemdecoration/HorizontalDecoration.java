/*
 * Sets horizontal offsets for each item of a RecyclerView row: every item but the first gets space
 * on its left. With edges, the first item also gets space on its left and the last on its right.
 */
package prilaren.com.pack.adapter.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal gap of space pixels between the items of a row; with edges, also before the first
 * item and after the last.
 */
public class HorizontalDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean edges;

    public HorizontalDecoration(int space, boolean edges) {
        this.space = space;
        this.edges = edges;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With space 8 and edges false, item 0 gets left 0 and items 1 to n-1 get left 8, so gaps
        // sit only between items. With edges true, item 0 also gets 8.
        outRect.left = position == 0 ? (edges ? space : 0) : space;
        outRect.right = position == count - 1 && edges ? space : 0;
    }
}
