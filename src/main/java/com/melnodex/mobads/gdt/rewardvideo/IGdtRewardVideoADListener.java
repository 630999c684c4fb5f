package com.melnodex.mobads.gdt.rewardvideo;

/**
 * 广点通激励视频广告状态监听器 <br>
 * 作为 DGdtUtils.getRewardVideoAD 的参数交给插件；应用中没有实现它的地方，只作类型使用。
 */
public interface IGdtRewardVideoADListener {
}
