/*
 * Holds one target and serves one of two roles. As an activity result callback it forwards the
 * scan result to a scanner handler; as an arch Function it passes the target and the input to a
 * static method.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;

import com.veldevik.os.HbrwScanner;

public final class ResultDelegate implements ActivityResultCallback, Function {
    
    public final Object target;
    
    @Override
    public final void onActivityResult(Object object) {
        HbrwScanner.a((HbrwScanner)target, (ScanResult)object);
    }
    
    @Override
    public Object apply(Object input) {
        return com.applovin.impl.sdk.ad.b.t((com.applovin.impl.sdk.ad.b)target, (com.applovin.impl.m5)input);
    }
    
    public ResultDelegate(Object obj) {
        target = obj;
    }
}
