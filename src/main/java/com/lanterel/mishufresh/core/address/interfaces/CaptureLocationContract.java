/*
 * Declares the view callbacks for a location-capture screen, extending the base view with location
 * text, list adapter and failure reporting.
 */
package com.lanterel.mishufresh.core.address.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.address.adapters.CaptureLocationAddressAdapter;

public interface CaptureLocationContract {
  interface View extends BaseView {
    void setCurrentLocation(String address);
    void setListViewAdapter(CaptureLocationAddressAdapter adapter);
    void captureLocationFail();
  }
}
