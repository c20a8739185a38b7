package com.lanterel.mishufresh.app.base.mvp;

/**
 * describe ：基本Model层
 */
public interface BaseModel {
}
