package com.melnodex.mobads.gdt.rewardvideo;

/**
 * 广点通激励视频广告的开放API接口 <br>
 * 由插件中的 GdtRewardVideoADWrapper 实现，通过 DGdtUtils.getRewardVideoAD 取得；应用中只作类型使用。
 */
public interface IGdtRewardVideoAD {
}
