package com.obvovex.makecustomskinau

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the skin that SkinActivity saved last, which it hands over in SkinActivity.bitmap.
 */
class StitchedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stitched)
        findViewById<ImageView>(R.id.stitchedImage).setImageBitmap(SkinActivity.bitmap)
    }
}
