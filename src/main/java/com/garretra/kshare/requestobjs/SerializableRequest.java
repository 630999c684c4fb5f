/*
 * An empty base that only adds Serializable to whatever extends it.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class SerializableRequest implements Serializable {
}
