/*
 * Callable that resolves a Method by reflection. It decrypts the class and method names from the
 * lookup with the request's key, loads the class through the request's class loader and finds a
 * public method with the given parameter types. Decryption errors, a missing class or method and
 * null values are reported, and null is returned instead of throwing.
 */
package unnamed;

import dramerex.hh3;
import dramerex.oj3;
import dramerex.pj3;
import dramerex.zw1;

import java.util.concurrent.Callable;

public final class ReflectiveMethodLoader implements Callable {

    public final zw1 request;
    public final hh3 lookup;

    public ReflectiveMethodLoader(zw1 requestData, hh3 lookupData) {
        this.request = requestData;
        this.lookup = lookupData;
    }

    @Override
    public final Object call() {
        ClassLoader classLoader = request.l;
        pj3 cipher = request.d;
        byte[] key = request.k;
        hh3 req = lookup;
        String className = req.a;
        String methodName = req.b;
        Class[] params = req.c;
        try {
            // Throws a NullPointerException, caught below, when the request has no cipher; the
            // decrypt call itself is static.
            cipher.getClass();
            // Class and method names are stored encrypted
            byte[] classValue = pj3.a(className, key);
            ClassLoader cl = classLoader;
            // Decrypted bytes are decoded with the charset held in the static field pj3.a.
            Class<?> clazz = cl.loadClass(new String(classValue, pj3.a));
            byte[] methodValue = pj3.a(methodName, key);
            Class<?> clazz2 = clazz;
            // getMethod finds only public methods, inherited ones included.
            return clazz2.getMethod(new String(methodValue, pj3.a), params);
        } catch(oj3 | ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
            NoticeMessageNullCheck.reportError(e);
            return null;
        }
    }
}
