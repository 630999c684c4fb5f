/*
 * Each time run is called, this task hands one fixed URL to ApiUrls.checkUrl.
 */
package com.melnodex.cailing.activity;

import com.melnodex.util.ApiUrls;

class CheckUrlTask implements Runnable {
    @Override
    public void run() {
        // The address and its query are hard-coded, so every run checks the same request.
        ApiUrls.checkUrl("http://203.0.113.10/baby/bb.php?type=getlistv2&act=home&pid=26&interver=4&page=0&pagesize=60&grade=-1_-1&user&prod=childstory_ar_3.1.3.0&corp=example&source=childstory_ar_3.1.3.0_oppo&srcver=story&ver=1&protect=1");
    }
}
