// Stand-in for the Google Mobile Ads SDK's rewarded video ad: SkinActivity only keeps one.
package com.google.android.gms.ads.reward

class RewardedVideoAd
