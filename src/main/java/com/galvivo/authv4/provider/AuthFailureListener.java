/*
 * Accepts Huawei task failures and ignores the exception, taking no action.
 */
package com.galvivo.authv4.provider;

import com.huawei.hmf.tasks.OnFailureListener;

public final class AuthFailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception exc) {
    }
}
