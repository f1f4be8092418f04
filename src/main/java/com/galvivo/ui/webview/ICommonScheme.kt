package com.galvivo.ui.webview

/** The actions of the common "hiveclient://<action>" links that every SDK web view handles. */
interface ICommonScheme {
    fun getpicture()
    fun gobrowser()
    fun sendsms()
    fun sharesns()
}
