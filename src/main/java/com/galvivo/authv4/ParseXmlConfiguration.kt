package com.galvivo.authv4

import android.util.Log
import com.galvivo.core.Configuration
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This method parses the XML configuration file.
 */

suspend fun parseXmlConfiguration(setupListener: AuthV4.AuthV4SetupListener?): Boolean {
    val configuration = ConfigurationImpl.parseXmlConfigurationFile()
    if (configuration) {
        // Save the AgeGateU13 setting from the parsed configuration.
        val isAgeGateU13 =
            Configuration.getAgeGateU13()
        // Only a true value is saved; false leaves the stored setting as it was.
        if (isAgeGateU13) {
            // A failed save is ignored, and the function still returns true.
            try {
                // Log the AgeGateU13 value being saved
                LoggerImpl.i(AuthV4.TAG, "Saved AgeGateU13 : $isAgeGateU13")
                ConfigurationImpl.setAgeGateU13(isAgeGateU13)
            } catch (e: Exception) {
                // Failure to save is ignored
            }
        }
    } else {
        // On parse failure the in-progress flag is cleared and the listener is told on the main
        // thread. The caller then gets false.
        withContext(Dispatchers.Main) {
            val log = "parse error - check configuration xml file"
            Log.e("Hive", log)
            AuthV4Impl.isInProgressSetup = false
            setupListener?.let {
                val result = ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidConfigurationXml,
                    log
                )
                it.onAuthV4Setup(result, false, null, null)
            }
        }
    }

    // Return whether the configuration was parsed successfully
    return configuration
}
