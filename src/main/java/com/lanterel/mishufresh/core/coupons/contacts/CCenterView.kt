/*
 * Coupon center view contract, inheriting ExclusiveCouponsView with no added members.
 */
package com.lanterel.mishufresh.core.coupons.contacts

import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsView

interface CCenterView : ExclusiveCouponsView
