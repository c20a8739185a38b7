/*
 * Custom FrameLayout that inflates a member-info layout into itself and shows the avatar,
 * nickname, an expiry line and a PLUS badge. displayUser chooses the badge and the expiry text
 * from UserCenterManager, and displayUserUnset shows the logged-out state. setMemberFlag also
 * writes a default expiry text, so any specific expiry text has to be set after it, as both entry
 * points do.
 */
package com.lanterel.mishufresh.core.member.widget

import android.content.Context
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.User
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.RoundImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 个人信息
 */
class MemberInfoView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    private val bottleHeadImg: FrameLayout by lazyBindView(R.id.bottle_head_img)
    private val imgUserHead: RoundImageView by lazyBindView(R.id.img_user_head)
    private val textNickname: TextView by lazyBindView(R.id.text_nickname)
    private val textExpiryDate: TextView by lazyBindView(R.id.text_expiry_date)


    init {
        // Inflates with attachToRoot true, so the layout becomes a child of this view, and the
        // lazily bound views are looked up inside it.
        LayoutInflater.from(context).inflate(R.layout.patch_member_info, this, true)
    }

    fun displayUser(user: User) {
        val isPlus = UserCenterManager.isVipPlus()
        // member flag on the avatar
        setMemberFlag(isPlus)
        displayUserHeadImg(user.avatar)
        displayNickname(user.nickname)

        // This branch overwrites the placeholder text set by setMemberFlag: PLUS users see their
        // formatted expiry, past buyers see the expired string, and others see the not-member
        // string.
        if (isPlus) {
            displayExpiryDate(user.vipExpire.toLong())
        } else if (UserCenterManager.isBuyedVip()) {
            displayExpiryDate(R.string.plus_over_time)
        } else {
            displayExpiryDate(R.string.is_not_member)
        }
    }

    fun displayUserUnset() {
        setMemberFlag(false)
        displayUserHeadImg(R.drawable.ic_head_unknown)
        displayNickname("未登录")
        displayExpiryDate("未登录")
    }

    fun setMemberFlag(flag: Boolean) {
        if (flag) {
            // The badge is drawn as the foreground of the avatar container, and passing null
            // clears it.
            bottleHeadImg.foreground = ContextCompat.getDrawable(context, R.drawable.ic_plus_member_flag_page)
            displayExpiryDate("")
        } else {
            bottleHeadImg.foreground = null
            displayExpiryDate(R.string.is_not_member)
        }
    }

    fun displayUserHeadImg(url: String) {
        // The placeholder shows while the URL loads.
        GlideApp.with(context).load(Uri.parse(url))
                .placeholder(R.drawable.ic_head_unknown)
                .into(imgUserHead)
    }

    fun displayUserHeadImg(@DrawableRes resId: Int) {
        GlideApp.with(context).load(resId).into(imgUserHead)
    }

    fun displayNickname(nickname: String) {
        textNickname.text = nickname
    }

    fun displayExpiryDate(date: Long) {
        // vipExpire is treated as seconds, so 86400 becomes 86400000 ms; the characters after the
        // date are not ASCII letters, so SimpleDateFormat copies them literally as a suffix.
        val expireDate = SimpleDateFormat("yyyy-MM-dd到期", Locale.CHINA)
                .format(Date(date * 1000))
        displayExpiryDate(expireDate)
    }

    fun displayExpiryDate(@StringRes id: Int) {
        textExpiryDate.setText(id)
    }

    fun displayExpiryDate(text: String) {
        textExpiryDate.text = text
    }
}
