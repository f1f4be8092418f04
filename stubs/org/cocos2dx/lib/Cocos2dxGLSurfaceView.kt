// Stand-in for the Cocos2d-x engine's GL view: it renders nothing and prints the keys that the
// engine would hand to Lua.
package org.cocos2dx.lib

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.KeyEvent

class Cocos2dxGLSurfaceView(context: Context) : GLSurfaceView(context) {
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        println("key up $keyCode")
        return true
    }
}
