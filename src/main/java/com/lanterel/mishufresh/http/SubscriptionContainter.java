/*
 * Set of reactive subscriptions that can be cancelled one at a time or all at once.
 */
package com.lanterel.mishufresh.http;

import java.util.HashSet;

import org.reactivestreams.Subscription;

public class SubscriptionContainter extends HashSet<Subscription> {

    /**
     * Cancels only subscriptions held here; an unknown one is left running and false returned.
     */
    public boolean cancleOne(Subscription s){
        boolean isContain = remove(s);
        if(isContain)
            s.cancel();
        return isContain;
    }

    public void cancleAll(){
        if(isEmpty())
            return;

        for (Subscription sub : this)
            sub.cancel();
        clear();
    }
}
