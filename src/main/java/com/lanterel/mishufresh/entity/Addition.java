package com.lanterel.mishufresh.entity;

/**
 * 附加商品: an extra goods item attached to a goods or a discount (for example a gift). It has the
 * goods' fields, and order previews list it among the goods.
 */
public class Addition extends Goods {
}
