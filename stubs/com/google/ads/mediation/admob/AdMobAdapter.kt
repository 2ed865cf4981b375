// Stand-in for the AdMob mediation adapter: SkinActivity only names its class as the key of an
// AdRequest's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
