package com.ixletec.freestyle.cg.b;

import android.graphics.Color;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a gradient paint pattern.
 */
public abstract class b extends BasePaint {

    protected List b = new ArrayList<Integer>(3);
    protected List c_3 = new ArrayList<Float>(3);
    protected int e = SpreadMethod.PAD;
    protected Matrix d = new Matrix();

    /**
     * Adds an offset to this gradient used for determining where the gradient will start.
     * 
     * @param offset the offset.
     */
    public final void a(float offset) {
        this.c_3.add(offset);
    }

    /**
     * Sets the spread method to use for drawing this gradient.
     * 
     * @param spread the spread method.
     */
    public final void a(int spread) {
        this.e = spread;
    }

    /**
     * Sets the transform to apply to this gradient.
     * 
     * @param transform the transform to apply.
     */
    public final void a(Matrix transform) {
        // A null transform is replaced by com.ixletec.freestyle.cg.c.Matrices.IDENTITY, so this setter never
        // leaves d null.
        this.d = transform == null ? com.ixletec.freestyle.cg.c.Matrices.IDENTITY : transform;
    }

    /**
     * Adds a color to this gradient used for drawing.
     * 
     * @param color the color.
     */
    public final void b(int color) {
        this.b.add(color);
    }

    /**
     * Adds a color stop to this gradient used for drawing.
     * 
     * @param color the color.
     */
    public final void a(int color, float offset) {
        // Offsets are compared with exact float equality. A matching stop has its color replaced
        // in place; otherwise both lists grow by one, which keeps colors and offsets aligned by
        // index.
        int i = -1;

        for (int lcv = 0; lcv < this.c_3.size(); lcv++) {
            if (((Float) this.c_3.get(lcv)).floatValue() == offset) {
                i = lcv;
                break;
            }
        }

        if (i == -1) {
            this.b.add(color);
            this.c_3.add(offset);
        } else {
            this.b.set(i, color);
            this.c_3.set(i, offset);
        }
    }

    @Override
    public final boolean isOpaque() {
        // A gradient with no colors counts as opaque.
        for (int color : (List<Integer>) this.b) {
            // as long as we have one color that is not 255 alpha, then this
            // paint is not opaque
            if (Color.alpha(color) != 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the offset count differs from the color count, the offsets are discarded and spread
     * evenly from 0 to 1. For example, three colors give 0, 0.5 and 1. With zero colors the
     * offsets are left empty.
     */
    protected final void b() {
        int count = this.b.size();
        if (count != this.c_3.size()) {
            this.c_3.clear();

            for (int i = 0; i < count; i++) {
                this.c_3.add(count == 1 ? 0f : (float) i / (float) (count - 1));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && o instanceof b) {
            b that = (b) o;
            return com.ixletec.freestyle.c.ObjectUtil.areEqual(a_3, that.a_3) && com.ixletec.freestyle.c.ObjectUtil.areEqual(this.d, that.d)
                   && this.c_3.equals(that.c_3) && this.b.equals(that.b);
        }

        return false;
    }
}
