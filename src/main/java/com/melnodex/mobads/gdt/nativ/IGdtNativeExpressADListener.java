package com.melnodex.mobads.gdt.nativ;

/**
 * 广点通模板广告状态监听器 <br>
 * 作为 DGdtUtils.getNativeExpressAD 的参数交给插件；应用中没有实现它的地方，只作类型使用。
 */
public interface IGdtNativeExpressADListener {
}
