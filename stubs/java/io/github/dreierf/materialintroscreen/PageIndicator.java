// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package io.github.dreierf.materialintroscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per slide, the selected one filled. */
public class PageIndicator extends View implements d.a.a.a.o.c_2 {
    /** One entry per slide. */
    public float[] G = new float[0];
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
    }

    @Override
    public void a(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float x = (getWidth() - radius * 3 * (G.length - 1)) / 2;
        for (int n = 0; n < G.length; n++, x += radius * 3) {
            paint.setStyle(n == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
