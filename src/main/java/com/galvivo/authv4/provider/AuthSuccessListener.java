/*
 * Accepts Huawei task successes and ignores the result, taking no action.
 */
package com.galvivo.authv4.provider;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class AuthSuccessListener implements OnSuccessListener {
    @Override
    public void onSuccess(Object obj) {
    }
}
