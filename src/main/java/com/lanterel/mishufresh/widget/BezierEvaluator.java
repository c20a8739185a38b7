package com.lanterel.mishufresh.widget;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Moves a point along the quadratic Bezier curve from the start value to the end value, bent
 * towards the control point given to the constructor.
 */
public class BezierEvaluator implements TypeEvaluator<Point> {

    private final Point mControlPoint;

    public BezierEvaluator(Point controlPoint) {
        this.mControlPoint = controlPoint;
    }

    @Override
    public Point evaluate(float t, Point startValue, Point endValue) {
        // B(t) = (1-t)^2 * P0 + 2t(1-t) * P1 + t^2 * P2
        float u = 1 - t;
        int x = (int) (u * u * startValue.x + 2 * t * u * mControlPoint.x + t * t * endValue.x);
        int y = (int) (u * u * startValue.y + 2 * t * u * mControlPoint.y + t * t * endValue.y);
        return new Point(x, y);
    }
}
