/*
 * Shows the privacy layout and makes its text view scroll its own text when the text is longer
 * than the view.
 */
package com.obvovex.makecustomskinau

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class privacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacidad)
        // The movement method is set after setContentView, since findViewById needs the layout in
        // place.
        findViewById<TextView>(R.id.privacidadText).movementMethod = ScrollingMovementMethod()
    }
}
