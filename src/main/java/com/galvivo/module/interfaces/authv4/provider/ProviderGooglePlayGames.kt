package com.galvivo.module.interfaces.authv4.provider

/** The Play Games module is looked up under this name; HiveModuleGooglePlayGames implements it. */
typealias ProviderGooglePlayGames = com.galvivo.module.interfaces.GooglePlayGames
