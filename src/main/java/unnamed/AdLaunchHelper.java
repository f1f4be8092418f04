/*
 * Launches a coroutine from the owner's c field, passing a new ph1 built from the owner and the
 * given number.
 */
package unnamed;

public final class AdLaunchHelper {

    public final Object owner;

    public AdLaunchHelper(Object obj) {
        this.owner = obj;
    }

    public void launch(int n) {
        dramerex.th1 target = (dramerex.th1) this.owner;
        CoroutineBuilders.launch(target.c, null, null, new dramerex.ph1(target, n, null), 3);
    }
}
