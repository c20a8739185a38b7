/*
 * Defines a RoundRectShape subclass that leaves all drawing to the platform shape and stores two
 * extra integer values.
 */
package com.lanterel.mishufresh.widget.shape

import android.graphics.RectF
import android.graphics.drawable.shapes.RoundRectShape

/**
 * Under RoundRectShape's rules, a null inset cuts out no inner rectangle, and null radii arrays
 * give square corners.
 */
class RoundRectShadowShape(
    outerRadii: FloatArray?,
    inset: RectF?,
    innerRadii: FloatArray?,
    private val shadowRadius: Int,
    private val radius: Int,

    ) : RoundRectShape(outerRadii, inset, innerRadii) {


}
