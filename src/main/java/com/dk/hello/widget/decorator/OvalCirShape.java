/*
 * A rectangle-based drawable shape that paints an oval filling its current bounds and reports a
 * matching oval outline.
 */
package com.dk.hello.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

public class OvalCirShape extends RectShape {

    public OvalCirShape() {
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawOval(rect(), paint);
    }

    @Override
    protected void onResize(float width, float height) {
        super.onResize(width, height);
    }

    @Override
    public void getOutline(Outline outline) {
        RectF rect = rect();
        // Rounds the bounds inward to whole pixels so the outline stays inside the drawn oval; a
        // rect from 0.5 to 10.5 becomes 1 to 10.
        outline.setOval((int) Math.ceil(rect.left), (int) Math.ceil(rect.top), (int) Math.floor(rect.right),
                (int) Math.floor(rect.bottom));
    }

}
