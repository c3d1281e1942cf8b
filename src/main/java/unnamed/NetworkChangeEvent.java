/*
 * Immutable event carrying a NetworkInfo.State such as CONNECTED or DISCONNECTED; toString
 * includes that state.
 */
package unnamed;

import android.net.NetworkInfo;

public class NetworkChangeEvent {

    public final NetworkInfo.State state;

    public NetworkChangeEvent(NetworkInfo.State state) {
        this.state = state;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "NetworkChangeEvent{state=" + state + '}';
    }
}
