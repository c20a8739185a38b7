/*
 * Coupon center presenter contract, inheriting ExclusiveCouponsPresenter with no added members.
 */
package com.lanterel.mishufresh.core.coupons.contacts

import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsPresenter

interface CCenterPresenter : ExclusiveCouponsPresenter
