// Stand-in for the data model of the Google Play Games on PC input SDK (see ../Input.kt).
package com.google.android.libraries.play.games.inputmapping.datamodel

data class InputIdentifier(val versionString: String, val uniqueId: Long) {
    companion object { @JvmStatic fun create(versionString: String, uniqueId: Long) = InputIdentifier(versionString, uniqueId) }
}

data class InputControls(val keycodes: List<Int>, val mouseActions: List<Int>) {
    companion object { @JvmStatic fun create(keycodes: List<Int>, mouseActions: List<Int>) = InputControls(keycodes, mouseActions) }
}

data class InputAction(val actionLabel: String, val uniqueId: Long, val inputControls: InputControls, val inputRemappingOption: Int) {
    companion object {
        @JvmStatic
        fun create(actionLabel: String, uniqueId: Long, inputControls: InputControls, inputRemappingOption: Int) =
            InputAction(actionLabel, uniqueId, inputControls, inputRemappingOption)
    }
}

data class InputGroup(val groupLabel: String, val inputActions: List<InputAction>, val inputGroupId: InputIdentifier, val inputRemappingOption: Int) {
    companion object {
        @JvmStatic
        fun create(groupLabel: String, inputActions: List<InputAction>, inputGroupId: InputIdentifier, inputRemappingOption: Int) =
            InputGroup(groupLabel, inputActions, inputGroupId, inputRemappingOption)
    }
}

data class MouseSettings(val allowMouseSensitivityAdjustment: Boolean, val invertMouseMovement: Boolean) {
    companion object { @JvmStatic fun create(allowMouseSensitivityAdjustment: Boolean, invertMouseMovement: Boolean) = MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement) }
}

data class InputMap(
    val inputGroups: List<InputGroup>,
    val mouseSettings: MouseSettings,
    val inputMapId: InputIdentifier,
    val inputRemappingOption: Int,
    val reservedControls: List<InputControls>,
) {
    companion object {
        @JvmStatic
        fun create(inputGroups: List<InputGroup>, mouseSettings: MouseSettings, inputMapId: InputIdentifier, inputRemappingOption: Int, reservedControls: List<InputControls>) =
            InputMap(inputGroups, mouseSettings, inputMapId, inputRemappingOption, reservedControls)
    }
}
