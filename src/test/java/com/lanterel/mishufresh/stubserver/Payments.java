/*
 * Tests only, kept out of stubs/server (whose Alipay and WeChat Pay payments stay unpaid): in the
 * server's package, to reach the store's waiting payments.
 */
package com.lanterel.mishufresh.stubserver;

public final class Payments {
    private Payments() {
    }

    /** The payer's bank reports an Alipay/WeChat payment the app started ("F" + fund order id, "M" + level, "V" + VIP card) as paid. False if none waits. */
    public static boolean markPaid(Store st, String kind, long id) {
        synchronized (st) {
            Runnable onPaid = st.unpaid.remove(kind + id);
            if (onPaid != null) onPaid.run();
            return onPaid != null;
        }
    }
}
