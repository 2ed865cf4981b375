/*
 * Robolectric tests that drive the app the way a user does, starting from the launcher intent and
 * going through the splash, the menu, the skin maker, the stitched view and the privacy screen.
 * Each step builds the next activity from the intent that the previous one started, so a test must
 * launch, advance the paused main looper, then follow with next in that order. Image checks go
 * through shown, which reads either the layout's drawable or the model of Glide's request.
 */
package com.obvovex.makecustomskinau

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.request.Request
import com.google.android.gms.ads.InterstitialAd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** What each screen does, reached from the launcher the way a user reaches it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * The main looper is paused under Robolectric, so delayed posts run only when a test idles it
     * or advances its clock.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent): T {
        // The intent carries only a class name, so the class is looked up from it; the cast to T
        // is unchecked, and a wrong type surfaces as a ClassCastException where the result is
        // used.
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the activity that [from] opened last, as Android would. */
    private fun <T : Activity> next(from: Activity): T = start(shadowOf(from).nextStartedActivity)

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
    private fun launch(): Splash {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private fun menu(): MainActivity {
        val splash = launch()
        // Two seconds is the splash delay: the splash test shows that nothing is started after
        // 1800 ms and the menu is started once 200 ms more have passed.
        looper.idleFor(Duration.ofMillis(2000))
        return next(splash)
    }

    private fun open(button: Int): Activity {
        val menu = menu()
        menu.findViewById<Button>(button).performClick()
        return next(menu)
    }

    private fun press(activity: Activity, button: Int, times: Int = 1) =
        repeat(times) { activity.findViewById<Button>(button).performClick() }

    /** The picture an ImageView shows: its layout's until Glide loads another, then Glide's model. */
    private fun shown(view: ImageView): Int {
        // Glide keeps its Request in this tag, so a missing tag means Glide never loaded into the
        // view and the picture is still the layout's resource.
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request?
            ?: return shadowOf(view.drawable).createdFromResId
        // Glide loads off the main thread, so this polls up to 500 times, idling the looper and
        // sleeping 10 ms each time, before the assertion gives up.
        for (i in 0 until 500) {
            if (request.isComplete) break
            looper.idle()
            Thread.sleep(10)
        }
        assertTrue(request.isComplete)
        // Takes the digits after "model=" in the request's string form, which are the drawable
        // resource id that Glide was asked to load.
        return Regex("model=(\\d+)").find(request.toString())!!.groupValues[1].toInt()
    }

    @Test
    fun splashAdvancesItsProgressThenOpensTheMenuAfterTwoSeconds() {
        val splash = launch()
        Thread.sleep(300)
        assertTrue(splash.findViewById<ProgressBar>(R.id.progressBar).progress > 0)
        looper.idleFor(Duration.ofMillis(1800))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun menuOpensTheSkinMakerAndThePrivacyPolicy() {
        assertTrue(open(R.id.btnSkin) is SkinActivity)
        assertTrue(open(R.id.btnPrivacy) is privacyActivity)
    }

    @Test
    fun eachLayerStepsThroughItsOwnPicturesAndWraps() {
        val skin = open(R.id.btnSkin) as SkinActivity
        val stitch = skin.findViewById<FrameLayout>(R.id.stitchView)
        val (background, body, legs, head) = (0..3).map { stitch.getChildAt(it) as ImageView }
        assertEquals(listOf(R.id.ImageViewBackground, R.id.imageViewBody, R.id.ImageViewLegs, R.id.imageViewHead),
            listOf(background, body, legs, head).map { it.id })
        assertEquals(listOf(skin.background[0], skin.body[0], skin.legs[0], skin.head[0]),
            listOf(background, body, legs, head).map { shown(it) })

        // Each layer keeps its own index, so pressing one layer's button leaves the other layers
        // as they were.
        press(skin, R.id.nextHead, 3)
        press(skin, R.id.nextBody)
        press(skin, R.id.nextLegs, 2)
        press(skin, R.id.prevBackground)
        assertEquals(listOf(skin.background[1], skin.body[1], skin.legs[2], skin.head[3]),
            listOf(background, body, legs, head).map { shown(it) })

        // The head is at 3, and head.size - 3 more presses bring it to head.size, which wraps to
        // 0; the body goes from 1 by body.size - 1 presses and also wraps to 0.
        press(skin, R.id.nextHead, skin.head.size - 3)
        press(skin, R.id.nextBody, skin.body.size - 1)
        assertEquals(listOf(skin.body[0], skin.head[0]), listOf(body, head).map { shown(it) })
    }

    @Test
    fun savingOpensStitchedActivityShowingTheFrame() {
        val skin = open(R.id.btnSkin)
        press(skin, R.id.btn_download)
        val stitched = next<StitchedActivity>(skin)
        val bitmap = (stitched.findViewById<ImageView>(R.id.stitchedImage).drawable as BitmapDrawable).bitmap
        assertSame(SkinActivity.bitmap, bitmap)
        val stitch = skin.findViewById<FrameLayout>(R.id.stitchView)
        // The saved bitmap has the stitch frame's laid-out width and height.
        assertEquals(listOf(stitch.width, stitch.height), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun adsLoadAndTheInterstitialShowsOnSaveThenLoadsAgain() {
        val skin = open(R.id.btnSkin) as SkinActivity
        assertNotNull(skin.mAdView.request)
        // mInterstitialAd is private, so it is read by reflection.
        val field = SkinActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        val interstitial = field.get(skin) as InterstitialAd
        assertEquals(skin.getString(R.string.interstitial_ad_unit), interstitial.adUnitId)
        assertTrue(interstitial.isLoaded)

        press(skin, R.id.btn_download)
        // Showing the ad uses it up, and the close callback is posted to the main looper rather
        // than run at once.
        assertFalse(interstitial.isLoaded)
        // A save while no interstitial is loaded goes on without one.
        press(skin, R.id.btn_download)
        assertTrue(next<Activity>(skin) is StitchedActivity)
        assertTrue(next<Activity>(skin) is StitchedActivity)
        // Idling runs the posted close callback, after which the interstitial is loaded again.
        looper.idle()
        assertTrue(interstitial.isLoaded)
    }

    @Test
    fun privacyPolicyShowsItsTextScrolling() {
        val text = open(R.id.btnPrivacy).findViewById<TextView>(R.id.privacidadText)
        assertEquals(text.context.getString(R.string.privacy_text), text.text.toString())
        assertTrue(text.movementMethod is ScrollingMovementMethod)
    }
}
