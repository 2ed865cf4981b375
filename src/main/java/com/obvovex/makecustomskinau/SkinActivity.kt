/*
 * Builds a picture from four stacked image layers (head, body, legs and background), each stepped
 * through its own array of drawable ids by its own button, and shows banner and interstitial ads
 * around that. A save tap shows an interstitial if one is ready, renders the layer container into
 * a bitmap and opens StitchedActivity. The bitmap is handed over through the companion field
 * rather than through the Intent. The choice between personalized and non-personalized ad requests
 * is held in mShowPersonlAds, which survives recreation through the saved-instance bundle.
 */
package com.obvovex.makecustomskinau

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.ads.consent.ConsentForm
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd

class SkinActivity : AppCompatActivity() {

    /**
     * The four image views are lateinit and are assigned in onCreate before their buttons get
     * listeners, so no click can reach them unset.
     */
    private lateinit var imageViewHead: ImageView
    private lateinit var imageViewBody: ImageView
    private lateinit var imageViewLegs: ImageView
    private lateinit var imageViewBackground: ImageView
    private var viewFlipper: ViewFlipper? = null
    var flip: ViewFlipper? = null
    private var index: Int = 0
    var btnsave: Button? = null
    var btn: Button? = null

    /**
     * 52 background ids; a background tap steps through them in this order, and only the position
     * matters, so gaps in the numbering of the names have no effect.
     */
    var background = intArrayOf(
        R.drawable.background1,
        R.drawable.background2,
        R.drawable.background3,
        R.drawable.background4,
        R.drawable.background5,
        R.drawable.background7,
        R.drawable.background8,
        R.drawable.background9,
        R.drawable.background10,
        R.drawable.background15,
        R.drawable.background16,
        R.drawable.background17,
        R.drawable.background18,
        R.drawable.background19,
        R.drawable.background20,
        R.drawable.background21,
        R.drawable.background22,
        R.drawable.background23,
        R.drawable.background24,
        R.drawable.background25,
        R.drawable.background26,
        R.drawable.background28,
        R.drawable.background29,
        R.drawable.background30,
        R.drawable.background31,
        R.drawable.background32,
        R.drawable.background33,
        R.drawable.background34,
        R.drawable.background35,
        R.drawable.background36,
        R.drawable.background37,
        R.drawable.background38,
        R.drawable.background41,
        R.drawable.background42,
        R.drawable.background43,
        R.drawable.background44,
        R.drawable.background45,
        R.drawable.background46,
        R.drawable.background47,
        R.drawable.background48,
        R.drawable.background49,
        R.drawable.background50,
        R.drawable.background51,
        R.drawable.background52,
        R.drawable.background53,
        R.drawable.background54,
        R.drawable.background55,
        R.drawable.background56,
        R.drawable.background57,
        R.drawable.background58,
        R.drawable.background59,
        R.drawable.background60
    )
    /**
     * 100 head ids: cero, hats2, hats4, then hats30 to hats126; the wrap branch of the head
     * listener returns to cero at position 0.
     */
    var head = intArrayOf(
        R.drawable.cero,
        R.drawable.hats2,
        R.drawable.hats4,
        R.drawable.hats30,
        R.drawable.hats33,
        R.drawable.hats34,
        R.drawable.hats35,
        R.drawable.hats36,
        R.drawable.hats37,
        R.drawable.hats38,
        R.drawable.hats39,
        R.drawable.hats40,
        R.drawable.hats41,
        R.drawable.hats42,
        R.drawable.hats43,
        R.drawable.hats44,
        R.drawable.hats45,
        R.drawable.hats46,
        R.drawable.hats47,
        R.drawable.hats48,
        R.drawable.hats49,
        R.drawable.hats50,
        R.drawable.hats51,
        R.drawable.hats52,
        R.drawable.hats53,
        R.drawable.hats54,
        R.drawable.hats55,
        R.drawable.hats56,
        R.drawable.hats57,
        R.drawable.hats58,
        R.drawable.hats59,
        R.drawable.hats60,
        R.drawable.hats61,
        R.drawable.hats62,
        R.drawable.hats63,
        R.drawable.hats64,
        R.drawable.hats65,
        R.drawable.hats66,
        R.drawable.hats67,
        R.drawable.hats68,
        R.drawable.hats69,
        R.drawable.hats70,
        R.drawable.hats71,
        R.drawable.hats72,
        R.drawable.hats73,
        R.drawable.hats74,
        R.drawable.hats75,
        R.drawable.hats76,
        R.drawable.hats77,
        R.drawable.hats78,
        R.drawable.hats79,
        R.drawable.hats80,
        R.drawable.hats81,
        R.drawable.hats82,
        R.drawable.hats83,
        R.drawable.hats84,
        R.drawable.hats85,
        R.drawable.hats86,
        R.drawable.hats87,
        R.drawable.hats88,
        R.drawable.hats89,
        R.drawable.hats90,
        R.drawable.hats91,
        R.drawable.hats92,
        R.drawable.hats93,
        R.drawable.hats94,
        R.drawable.hats95,
        R.drawable.hats96,
        R.drawable.hats97,
        R.drawable.hats98,
        R.drawable.hats99,
        R.drawable.hats100,
        R.drawable.hats101,
        R.drawable.hats102,
        R.drawable.hats103,
        R.drawable.hats104,
        R.drawable.hats105,
        R.drawable.hats106,
        R.drawable.hats107,
        R.drawable.hats108,
        R.drawable.hats109,
        R.drawable.hats110,
        R.drawable.hats111,
        R.drawable.hats112,
        R.drawable.hats113,
        R.drawable.hats114,
        R.drawable.hats115,
        R.drawable.hats116,
        R.drawable.hats117,
        R.drawable.hats118,
        R.drawable.hats119,
        R.drawable.hats120,
        R.drawable.hats121,
        R.drawable.hats122,
        R.drawable.hats123,
        R.drawable.hats124,
        R.drawable.hats125,
        R.drawable.hats126
    )
    /**
     * 24 legs ids, cero followed by outfit1 to outfit23.
     */
    var legs = intArrayOf(
        R.drawable.cero,
        R.drawable.outfit1,
        R.drawable.outfit2,
        R.drawable.outfit3,
        R.drawable.outfit4,
        R.drawable.outfit5,
        R.drawable.outfit6,
        R.drawable.outfit7,
        R.drawable.outfit8,
        R.drawable.outfit9,
        R.drawable.outfit10,
        R.drawable.outfit11,
        R.drawable.outfit12,
        R.drawable.outfit13,
        R.drawable.outfit14,
        R.drawable.outfit15,
        R.drawable.outfit16,
        R.drawable.outfit17,
        R.drawable.outfit18,
        R.drawable.outfit19,
        R.drawable.outfit20,
        R.drawable.outfit21,
        R.drawable.outfit22,
        R.drawable.outfit23
    )
    /**
     * 16 body ids; skins0 sits at position 13, so it is shown after skins13, in array order rather
     * than by the number in its name.
     */
    var body = intArrayOf(
        R.drawable.skins1,
        R.drawable.skins2,
        R.drawable.skins3,
        R.drawable.skins4,
        R.drawable.skins5,
        R.drawable.skins6,
        R.drawable.skins7,
        R.drawable.skins8,
        R.drawable.skins9,
        R.drawable.skins10,
        R.drawable.skins11,
        R.drawable.skins12,
        R.drawable.skins13,
        R.drawable.skins0,
        R.drawable.skins14,
        R.drawable.skins15

    )

    /**
     * Assigned in initialiseAds and then replaced in onCreate; the save button only reads it when
     * tapped, after both assignments have run.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private var mRewardedVideoAd: RewardedVideoAd? = null
    /**
     * Starts true, is restored from the saved bundle in onCreate, and picks the request type in
     * requestNewInterstitial.
     */
    private var mShowPersonlAds = true
    /**
     * Bundle key shared by the restore in onCreate and the write in onSaveInstanceState.
     */
    private val SHOW_PERSONAL_ADS_KEY = "show.personal.ads.key"
    val TAG = "MainActivity"
    private var consentForm: ConsentForm? = null
    lateinit var mAdView : AdView

    /**
     * Sets up the layout and screen flags, wires the four layer buttons and the save button,
     * restores the ad flag, then prepares and loads the interstitial and the banner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one)


        val decorView = window.decorView
        // Only the fullscreen flag is set here, which hides the status bar; actionBar is called
        // with a safe call because it is null when the theme supplies no framework action bar.
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        actionBar?.hide()

        // The lambda reads mInterstitialAd only when invoked, so it can be created before the
        // field is assigned further down in onCreate; when no ad has loaded yet it just logs, and
        // saving goes on without an ad.
        val adInt2 = {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }

        imageViewHead = findViewById(R.id.imageViewHead)
        val button1 = findViewById<Button>(R.id.nextHead)
        button1.setOnClickListener(object : View.OnClickListener {
            // Each layer button keeps its own position in its own array.
            var currentindex: Int = 0
            override fun onClick(view: View) {
                // Steps forward and wraps. With 100 heads, a counter at 98 moves to 99 and shows
                // hats126; at 99, 99 + 1 < 100 fails, so it resets to 0 and shows cero. The first
                // tap shows position 1, not 0.
                if (currentindex + 1 < head.size) {
                    currentindex++
                    Glide.with(this@SkinActivity).load(head.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageViewHead)
                }else {
                    currentindex = 0
                    Glide.with(this@SkinActivity).load(head.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewHead)
                }

            }
        })
        // Same step-and-wrap pattern over the 16 body ids, with its own counter that starts at 0.
        imageViewBody = findViewById(R.id.imageViewBody)
        val button2 = findViewById<Button>(R.id.nextBody)
        button2.setOnClickListener(object : View.OnClickListener {
            var currentindex: Int = 0
            override fun onClick(view: View) {
                if (currentindex + 1 < body.size) {
                    currentindex++
                    Glide.with(this@SkinActivity).load(body.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageViewBody)
                }else {
                    // Wrap back to the first body entry once the counter would pass the end of this
                    // array.
                    currentindex = 0
                    Glide.with(this@SkinActivity).load(body.get(currentindex))
                        .into(imageViewBody)
                }
            }
        })

        // With 24 legs ids, the counter climbs from 1 to 23 over 23 taps, and the 24th tap resets
        // it to 0 and shows cero.
        imageViewLegs = findViewById(R.id.ImageViewLegs)
        val button3 = findViewById<Button>(R.id.nextLegs)
        button3.setOnClickListener(object : View.OnClickListener {
            var currentindex: Int = 0
            override fun onClick(view: View) {
                if (currentindex + 1 < legs.size) {
                    currentindex++
                    Glide.with(this@SkinActivity).load(legs.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewLegs)
                }else {
                    currentindex = 0
                    Glide.with(this@SkinActivity).load(legs.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewLegs)
                }
            }
        })

        // Despite its id, this button moves forward through the 52 backgrounds, wrapping from
        // position 51 back to 0.
        imageViewBackground = findViewById(R.id.ImageViewBackground)
        val button4 = findViewById<Button>(R.id.prevBackground)
        button4.setOnClickListener(object : View.OnClickListener {
            var currentindex: Int = 0
            override fun onClick(view: View) {
                if (currentindex + 1 < background.size) {
                    currentindex++
                    Glide.with(this@SkinActivity).load(background.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewBackground)
                }else {
                    currentindex = 0
                    Glide.with(this@SkinActivity).load(background.get(currentindex))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewBackground)
                }

            }
        })

        val btnSave = findViewById<Button>(R.id.btn_download)
        btnSave.setOnClickListener {
            // The interstitial is shown before the capture, but the capture and the activity start
            // do not wait for the ad to close.
            adInt2.invoke()
            // Captures whatever the layer container shows at the moment of the tap, including
            // every image Glide has already placed.
            val bitmap = viewToBitmap(findViewById<FrameLayout>(R.id.stitchView))
            // The !! cannot fail here, because viewToBitmap always returns the bitmap it creates;
            // each save overwrites the previous one.
            Companion.bitmap = bitmap!!
            // The bitmap is stored before the activity starts, so the new screen finds this
            // capture rather than an older one.
            startActivity(Intent(this, StitchedActivity::class.java))
        }

        // Immersive full-screen setter; created but never invoked
        val hideSystemUi = {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }

        if (savedInstanceState != null) {
            // getBoolean returns false when the key is absent, though onSaveInstanceState always
            // writes it.
            mShowPersonlAds = savedInstanceState
                .getBoolean(SHOW_PERSONAL_ADS_KEY)
        }

        // The banner view must be assigned before loadAd is called on it further down.
        mAdView = findViewById(R.id.adView)

        initialiseAds()

        // The empty completion callback means nothing waits for initialization; the loads below
        // are issued straight away.
        MobileAds.initialize(this) {}

        // This instance replaces the one built in initialiseAds, so the listener set just below,
        // not the one in initialiseAds, controls reloading.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitial_ad_unit)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Reloads once the user closes the ad, so a later save tap can find an ad ready.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        // The banner gets a plain request with no extras.
        mAdView.loadAd(adRequest)

        // Second interstitial trigger; created but never invoked
        val adInt = {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }

    }

    /**
     * Stores the flag, builds one banner request, installs a listener that reuses it, loads the
     * banner and then refreshes the interstitial.
     */
    private fun loadAds(showPersonlAds: Boolean) {
        mShowPersonlAds = showPersonlAds

        val adRequest: AdRequest

        if (showPersonlAds) {
            val extras = getNonPersonalizedAdsBundle()
            adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                ).build()
        } else {
            adRequest = AdRequest.Builder().build()
        }

        // The adRequest captured here is reused for every reload, whether after a close or after a
        // failed load.
        mAdView.adListener = object : AdListener() {
            override fun onAdClosed() {
                mAdView.loadAd(adRequest)
                Log.d(TAG, "onAdClosed Banner Ad")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Each failure triggers an immediate new load with the same request.
                mAdView.loadAd(adRequest)
                Log.d(TAG, "onAdFailedToLoad Banner Ad")
            }
        }

        mAdView.loadAd(adRequest)

        // Uses the flag stored at the top of this method, so the interstitial follows the same
        // setting as the banner.
        requestNewInterstitial()

    }

    /**
     * Creates the interstitial with its unit id and a listener that asks for a new ad on close,
     * and gets the rewarded video instance; it starts no load itself.
     */
    private fun initialiseAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitial_ad_unit)

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
    }

    /**
     * "npa" set to "1" is the AdMob network extra that asks for non-personalized ads; a new Bundle
     * is built on each call.
     */
    private fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        extras.putString("npa", "1")
        return extras
    }

    /**
     * Loads the next interstitial: a plain request when mShowPersonlAds is true, otherwise one
     * carrying the npa extras through AdMobAdapter.
     */
    private fun requestNewInterstitial() {
        val adRequest: AdRequest

        if (mShowPersonlAds)
            adRequest = AdRequest.Builder().build()
        else {
            val extras = getNonPersonalizedAdsBundle()
            adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                ).build()
        }

        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Writes the ad flag so the restore in onCreate can read it after recreation.
     */
    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(
            SHOW_PERSONAL_ADS_KEY,
            mShowPersonlAds
        )
    }



    companion object {
        /**
         * One slot shared by every instance; reading it before the first save throws
         * UninitializedPropertyAccessException.
         */
        lateinit var bitmap: Bitmap
    }

    /**
     * Sizes the bitmap to the view's current measured size, so it must run after layout;
     * Bitmap.createBitmap throws IllegalArgumentException when width or height is 0.
     */
    fun viewToBitmap(v: View): Bitmap? {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1080 container needs about 4.7 MB.
        val bitmap = Bitmap.createBitmap(
            v.width,
            v.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // draw renders the view and all its children, so every stacked layer lands in the one
        // bitmap.
        v.draw(canvas)
        return bitmap
    }


}
