/*
 * Rotates a view about the horizontal axis through its center using a Camera, with the angle
 * moving linearly from fromDegrees to toDegrees. At 90 or -90 degrees the view is edge-on, which
 * lets a caller swap content unseen.
 */
package com.syvabex.lockscreen.ui.chargingviews;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private int fromDegrees;
    private int toDegrees;

    private float pivotX;
    private float pivotY;

    public FlipAnimation(int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        camera = new Camera();

        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width >> 1;
        pivotY = height >> 1;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        Camera camera = this.camera;
        Matrix matrix = t.getMatrix();

        camera.save();

        camera.rotateX(degrees);

        camera.getMatrix(matrix);

        camera.restore();

        // Camera rotates about the origin, so shifting by the pivot before and after makes the
        // turn happen around the view's center.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
