/*
 * The product named in a China Unicom subscription reply (/v1/product/subProduct, product{}).
 */
package com.melnodex.util.cucc;

public class ProductInfo {
    public String productName;
}
