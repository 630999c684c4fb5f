/*
 * Empty serializable type that FamilyInfo.owner refers to; it carries no fields.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class FamilyMember implements Serializable {
}
