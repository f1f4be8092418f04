// Stand-in for the Cocos2d-x engine's activity (a host program, not rebuilt): it gives the game's
// activity the engine-side members that the code uses, a GL view and a GL thread to post to.
package org.cocos2dx.lib

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

open class Cocos2dxActivity : AppCompatActivity() {
    lateinit var glSurfaceView: Cocos2dxGLSurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        glSurfaceView = Cocos2dxGLSurfaceView(this)
        setContentView(glSurfaceView)
    }

    /** The stand-in has no GL thread: work for it runs in order on the main looper. */
    fun runOnGLThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
