/*
 * Abstract presenter base: subclasses implement start, and getAdapterData returns null unless it
 * is overridden.
 */
package com.lanterel.mishufresh.app.base.mvp;

import java.util.List;

/**
 * describe ：基本的presenter层
 */

public abstract class BasePresenter {

    public abstract void start();




    public List<?> getAdapterData() {
        return null;
    }
}
