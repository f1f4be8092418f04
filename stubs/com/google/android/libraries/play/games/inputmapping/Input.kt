// Stand-in for the Google Play Games on PC input SDK (inputmapping), which the registry does not
// serve. The client keeps the provider that the game registers; there is no PC host to ask it.
package com.google.android.libraries.play.games.inputmapping

import android.content.Context
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap

fun interface InputMappingProvider {
    fun onProvideInputMap(): InputMap
}

class InputMappingClient internal constructor() {
    var provider: InputMappingProvider? = null
        private set

    fun setInputMappingProvider(provider: InputMappingProvider) {
        this.provider = provider
    }

    fun clearInputMappingProvider() {
        provider = null
    }
}

object Input {
    private val client = InputMappingClient()

    @JvmStatic
    fun getInputMappingClient(context: Context) = client
}
