/*
 * Keeps an EditText in money format after each edit: no leading dot, only one dot, and at most two
 * digits after it.
 */
package com.lanterel.mishufresh.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.ArrayList

class InputMoneyTextWatcher(val inputView: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null || s.length <= 0) {
            return
        }
        // Detached while editing s, so the deletes below do not call this watcher again. It is
        // re-added at the end.
        inputView.removeTextChangedListener(this);
        //第一个不能是小数点
        if (s[0] == '.') {
            s.delete(0, 1)
        }
        //只能有一个小数点
        val removeDots = ArrayList<Int>()
        // The first dot is kept and later ones are recorded, so they are removed from the back.
        var fisrtDotIndex = -1
        for (i in 0 until s.length) {
            if (s[i] == '.') {
                if (fisrtDotIndex == -1) {
                    fisrtDotIndex = i
                    continue
                }
                removeDots.add(i)
            }
        }
        if (removeDots.size > 0) {
            // 从后往前删除，避免前面的删除使后面的下标偏移
            for (i in removeDots.asReversed()) {
                s.delete(i, i + 1)
            }
        }
        //输入的小数点只能在两位以内
        if (fisrtDotIndex != -1 && (s.length - 1 - fisrtDotIndex) > 2) {
            s.delete(fisrtDotIndex + 3, s.length)
        }
        inputView.addTextChangedListener(this)
    }

}
