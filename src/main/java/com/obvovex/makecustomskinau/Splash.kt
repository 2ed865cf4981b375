package com.obvovex.makecustomskinau

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import java.util.Timer
import java.util.TimerTask

class Splash : AppCompatActivity() {
    /**
     * Milliseconds until the handler below opens MainActivity and closes the splash.
     */
    private val SPLASH_TIME_OUT:Long = 2000
    private var progressBar: ProgressBar?=null
    private var progress =0
    private var timer: Timer?=null
    private var handler: Handler?=null


    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.splash)

        /* Esto hara que no se muestre la barra de estado mientras se muestre el SplashActivity*/
        val decorView: View = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        //supressAction bar
        actionBar?.hide()

        //accedemos a la rueda de progreso
        progressBar = findViewById(R.id.progressBar)

        progressBar!!.progress = 0

        //Progress bar
        timer = Timer()

        // One step every 45 ms from 0 to 99 takes about 4.5 s, so the 2000 ms handler normally
        // fires first, near step 44.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (progress<100){
                    progressBar!!.progress = progress
                    progress++
                }else{
                    // Cancel first so later ticks stop once MainActivity has been started.
                    timer!!.cancel()
                    val intent = Intent(this@Splash, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }, 0, 45)

          /* Aqui creamos un delayed para que despues de SPLASH_TIME_OUT milisegundos
           cierre este activity y abra el activity del menu */
           handler = Handler()
           handler!!.postDelayed({
               // detenemos el temporizador para que no abra el menu una segunda vez
               timer?.cancel()
               val intent = Intent(this@Splash, MainActivity::class.java)
               startActivity(intent)
               finish()
           }, SPLASH_TIME_OUT)
        }

    // Leaving the splash early stops both the delayed open and the progress timer.
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        timer?.cancel()
    }
    }
