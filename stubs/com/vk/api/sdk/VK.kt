// Stand-in for the VK SDK (com.vk.api.sdk, not served): the sign-in provider only checks that this
// class is present; VK sign-in itself goes through the ProviderVk module.
package com.vk.api.sdk

object VK
