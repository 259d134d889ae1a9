/*
 * A radio button whose compound drawables are drawn at one square size taken from the custom
 * rbDrawableSize attribute, not at their intrinsic size. The constructor reads that size and up to
 * four edge drawables from XML, then hands the drawables to the overridden
 * setCompoundDrawablesWithIntrinsicBounds. That method stamps the shared mDrawableSize on each
 * non-null drawable before attaching it. Later calls from code go through the same override, so
 * they are resized the same way.
 */
package com.fenlafen.apkstart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.fenlafen.apkstart.R;

public class MyRadioButton extends AppCompatRadioButton {
    
    /**
     * Side length in pixels for every compound drawable; stays 0 when rbDrawableSize is absent
     * from the XML.
     */
    private int mDrawableSize;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only attributes actually present in the XML are iterated, so drawables that are not
        // given stay null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        int n = typedArray.getIndexCount();

        Drawable top = null;
        Drawable left = null;
        Drawable right = null;
        Drawable bottom = null;
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // Indices follow the order of the MyRadioButton styleable attributes
            switch (attr) {
                case R.styleable.MyRadioButton_rbDrawableSize:
                    mDrawableSize = typedArray.getDimensionPixelSize(attr, 50);// 默认是50
                    break;
                case R.styleable.MyRadioButton_rbDrawableTop:
                    top = typedArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_rbDrawableLeft:
                    left = typedArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_rbDrawableBottom:
                    bottom = typedArray.getDrawable(attr);
                    break;
                case R.styleable.MyRadioButton_rbDrawableRight:
                    right = typedArray.getDrawable(attr);
                    break;
            }
        }
        // The drawables are applied only after the whole loop. This lets rbDrawableSize take
        // effect no matter where it appears among the attributes.
        typedArray.recycle();
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Ignores each drawable's intrinsic size and gives it square bounds instead; with a size of 50
     * each becomes (0, 0, 50, 50). A null side is left null, meaning no drawable there.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        if (left != null) {
            left.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (right != null) {
            right.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }

}
