/*
 * Callback that receives the observation type of each event it is notified of.
 */
package unnamed;

public interface EventCallback {
    
    void onEvent(ObservationType observationType);
}
