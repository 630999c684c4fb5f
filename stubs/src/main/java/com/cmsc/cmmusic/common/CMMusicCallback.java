/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common): the callback of an order.
 * The stand-in billing service answers every order unpaid (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {

    void operationResult(T result);
}
