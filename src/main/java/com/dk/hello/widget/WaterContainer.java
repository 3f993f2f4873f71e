/*
 * Lays out children at absolute coordinates instead of by RelativeLayout rules. Callers add a
 * child and call setChildPosition with its left and top, so the i-th pair of listX and listY
 * places the i-th child, at its measured size, relative to the container. resetView removes the
 * children and clears both lists together, so the pairing starts again from zero.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class WaterContainer extends RelativeLayout{

    List<Integer> listX = new ArrayList<>();
    List<Integer> listY = new ArrayList<>();
    public WaterContainer(Context context) {
        super(context);
    }


    public WaterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public void setChildPosition(int left, int top) {
        listX.add(left);
        listY.add(top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int childMeasuredWidth = childView.getMeasuredWidth();//获取测量的孩子的宽度与高度
            int childMeasuredHeight = childView.getMeasuredHeight();


            // Gone children are skipped but still use up their index, so the lists need one pair
            // per child; fewer pairs than children makes get(i) throw.
            if (childView.getVisibility() != View.GONE) {
                //我们传人绝对的坐标就可以了
                childView.layout(listX.get(i), listY.get(i), childMeasuredWidth + listX.get(i), childMeasuredHeight + listY.get(i));
            }
        }
    }

    public int getSize() {
        return getChildCount();
    }

    public void resetView(){
        removeAllViews();
        listX.clear();
        listY.clear();
    }
}
