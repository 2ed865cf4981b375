// Stand-in for the Google Mobile Ads SDK, which is not served here: just the members that
// SkinActivity uses. No network and no ad is shown: a load succeeds at once, and showing a loaded
// interstitial uses it up and reports it closed, as a user closing it would.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.reward.RewardedVideoAd

class AdRequest {
    class Builder {
        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = this

        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()

    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}
