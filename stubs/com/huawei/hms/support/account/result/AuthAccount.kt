// Stand-in for Huawei's account kit (HMS, not served by any registry): a signed-in HMS account.
package com.huawei.hms.support.account.result

class AuthAccount(val unionId: String?, val accessToken: String?, val displayName: String?, val avatarUriString: String?)
