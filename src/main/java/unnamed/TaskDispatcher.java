/*
 * Runnable with three untyped slots and a kind. run casts the slots to the parameter types of one
 * of three static handlers and calls it, so each slot must hold the type that the chosen case
 * expects.
 */
package unnamed;

import android.os.HandlerThread;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.protocol.Protocol;
import com.galvivo.social.SocialHiveImpl;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class TaskDispatcher implements Runnable {
    
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;
    
    @Override
    public final void run() {
        // Kind 0 expects a string, a result and a profile listener, and kind 1 a function, a
        // protocol and a handler thread. Every other kind, negatives included, expects two lists
        // and a profile listener.
        switch (kind) {
            case 0: {
                AuthV4Impl.f0((String)first, (ResultAPI)second, (AuthV4.AuthV4GetProfileListener)third);
                break;
            }
            case 1: {
                Protocol.d((Function1)first, (Protocol)second, (HandlerThread)third);
                break;
            }
            default: {
                SocialHiveImpl.N((ArrayList)first, (ArrayList)second, (SocialHive.ProfileListener)third);
                break;
            }
        }
    }
    
    /**
     * Arguments come in slot order, with kind last.
     */
    public TaskDispatcher(Object obj, Object obj1, Object obj2, int i) {
        kind = i;
        first = obj;
        second = obj1;
        third = obj2;
    }
}
