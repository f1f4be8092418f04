package com.veldevik.os

import a0.a_2

/**
 * Declares no members, so all behavior comes from the superclass.
 */
class HbrwGlideModule : a_2()
