/*
 * Draws a clickable circle filled with fillColor and outlined with strokeColor, sized by its own
 * width field rather than the view's measured size, and passes clicks to listener.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import prilaren.com.pack.utils.DensityUtils;

public class ColorCircleView extends View implements View.OnClickListener{

    public static int DEFAULT_SIZE = DensityUtils.dp(34.0f);

    public int width = DEFAULT_SIZE;
    public int height = DEFAULT_SIZE;

    private Paint paint;

    public int fillColor = Color.WHITE;
    public int strokeColor = 0xff999999;
    public int strokeWidth = 1;

    public boolean selected = false;

    public CircleClickListener listener;


    public ColorCircleView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(this);

        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(paint == null) paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        int cx = width / 2;
        int cy = height / 2;
        // The fill uses half of width as its radius, and the outline is drawn 1 px smaller so more
        // of the stroke stays inside the view.
        canvas.drawCircle(cx, cy, width / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(cx, cy, width / 2 - 1, paint);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // Passes itself, so one listener can serve several circles.
            listener.onCircleClick(this);
        }
    }



    //设置圆的大小
    public void setSize(int size){
        // Zero falls back to the default size; selected must be set before this call, because only
        // then is DensityUtils.dp(8.0f) added.
        if(size==0) size=DEFAULT_SIZE;
        if(selected){
            this.width=size+DensityUtils.dp(8.0f);
            this.height=this.width;
        }
        else{
            this.width=size;
            this.height=width;
        }
        // Replaces the layout params with the parent's type at the new size; with none set, or in
        // a RelativeLayout, the circle is also centered in the parent, and other param types are
        // left as they are.
        ViewGroup.LayoutParams lp=getLayoutParams();
        if(lp == null || lp instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
        }
        else if(lp instanceof FrameLayout.LayoutParams){
            setLayoutParams(new FrameLayout.LayoutParams(width,height));
        }
        else if(lp instanceof LinearLayout.LayoutParams){
            setLayoutParams(new LinearLayout.LayoutParams(width,height));
        }
        invalidate();
    }

    //设置圆的半径
    public void setRadius(int radius){
        setSize(radius*2);
    }



    public interface CircleClickListener{
        void onCircleClick(ColorCircleView circle);
    }
}
