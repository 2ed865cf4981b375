package com.obvovex.makecustomskinau

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

/**
 * The menu that Splash opens: the one place from which the skin maker and the privacy policy start.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnSkin).setOnClickListener {
            startActivity(Intent(this, SkinActivity::class.java))
        }
        findViewById<Button>(R.id.btnPrivacy).setOnClickListener {
            startActivity(Intent(this, privacyActivity::class.java))
        }
    }
}
