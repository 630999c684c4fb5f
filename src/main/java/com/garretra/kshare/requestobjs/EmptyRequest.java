/*
 * Declares no fields or methods; it is an empty class.
 */
package com.garretra.kshare.requestobjs;

public class EmptyRequest {
}
