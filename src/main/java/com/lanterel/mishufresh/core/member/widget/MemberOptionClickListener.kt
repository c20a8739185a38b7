/*
 * Wraps a (View) lambda as a View.OnClickListener that passes on the clicked view.
 */
package com.lanterel.mishufresh.core.member.widget

import android.view.View

internal class MemberOptionClickListener(private val function: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        function(view)
    }
}
