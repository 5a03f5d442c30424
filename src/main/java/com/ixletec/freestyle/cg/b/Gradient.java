package com.ixletec.freestyle.cg.b;

import android.graphics.Color;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a gradient paint pattern.
 */
public abstract class Gradient extends BasePaint {

    protected List colors = new ArrayList<Integer>(3);
    protected List offsets = new ArrayList<Float>(3);
    protected int spreadMethod = SpreadMethod.PAD;
    protected Matrix transform = new Matrix();

    /**
     * Adds an offset to this gradient used for determining where the gradient will start.
     * 
     * @param offset the offset.
     */
    public final void addOffset(float offset) {
        this.offsets.add(offset);
    }

    /**
     * Sets the spread method to use for drawing this gradient.
     * 
     * @param spread the spread method.
     */
    public final void setSpreadMethod(int spread) {
        this.spreadMethod = spread;
    }

    /**
     * Sets the transform to apply to this gradient.
     * 
     * @param transform the transform to apply.
     */
    public final void setTransform(Matrix transform) {
        // A null transform is replaced by com.ixletec.freestyle.cg.c.Matrices.IDENTITY, so this setter never
        // leaves transform null.
        this.transform = transform == null ? com.ixletec.freestyle.cg.c.Matrices.IDENTITY : transform;
    }

    /**
     * Adds a color to this gradient used for drawing.
     * 
     * @param color the color.
     */
    public final void addColor(int color) {
        this.colors.add(color);
    }

    /**
     * Adds a color stop to this gradient used for drawing.
     * 
     * @param color the color.
     */
    public final void addColorStop(int color, float offset) {
        // Offsets are compared with exact float equality. A matching stop has its color replaced
        // in place; otherwise both lists grow by one, which keeps colors and offsets aligned by
        // index.
        int i = -1;

        for (int lcv = 0; lcv < this.offsets.size(); lcv++) {
            if (((Float) this.offsets.get(lcv)).floatValue() == offset) {
                i = lcv;
                break;
            }
        }

        if (i == -1) {
            this.colors.add(color);
            this.offsets.add(offset);
        } else {
            this.colors.set(i, color);
            this.offsets.set(i, offset);
        }
    }

    @Override
    public final boolean isOpaque() {
        // A gradient with no colors counts as opaque.
        for (int color : (List<Integer>) this.colors) {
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
    protected final void normalizeOffsets() {
        int count = this.colors.size();
        if (count != this.offsets.size()) {
            this.offsets.clear();

            for (int i = 0; i < count; i++) {
                this.offsets.add(count == 1 ? 0f : (float) i / (float) (count - 1));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && o instanceof Gradient) {
            Gradient that = (Gradient) o;
            return com.ixletec.freestyle.c.ObjectUtil.areEqual(a_3, that.a_3) && com.ixletec.freestyle.c.ObjectUtil.areEqual(this.transform, that.transform)
                   && this.offsets.equals(that.offsets) && this.colors.equals(that.colors);
        }

        return false;
    }
}
