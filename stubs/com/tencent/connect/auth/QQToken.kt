// Stand-in for the QQ SDK (com.tencent.connect, not served): the session of a QQ login.
package com.tencent.connect.auth

class QQToken(val appId: String)
