@file:JvmName("ExpandKt")

package com.lanterel.mishufresh.utils.kotlin

import android.app.Activity
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.view.View

/**
 * 扩展Kotlin 委托写法
 */
fun <T : View> Activity.lazyBindView(@IdRes resId: Int): Lazy<T> {
    // Looked up once on first access; later reads return the cached view.
    return lazy { findViewById<T>(resId) as T }
}

fun <T : View> Fragment.lazyBindView(@IdRes resId: Int): Lazy<T> {
    // Throws if first read before the fragment has a view.
    return lazy { view!!.findViewById<T>(resId) as T }
}

fun <T : View> View.lazyBindView(@IdRes resId: Int): Lazy<T> {
    return lazy { findViewById<T>(resId) as T }
}

/**
 * The same delegates called as functions, for `by lazyBindView(this, R.id.x)`. Their JVM names
 * differ because they would clash with the extensions above.
 */
@JvmName("lazyBindActivityView")
fun <T : View> lazyBindView(activity: Activity, @IdRes resId: Int): Lazy<T> {
    return activity.lazyBindView(resId)
}

@JvmName("lazyBindFragmentView")
fun <T : View> lazyBindView(fragment: Fragment, @IdRes resId: Int): Lazy<T> {
    return fragment.lazyBindView(resId)
}
