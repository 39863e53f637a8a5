/*
 * A single callback that receives the device models as one list.
 */
package ak.im.upgrade;

import java.util.List;

/** Told the device models the server gave. */
public interface OnRequestCompleteListener {
    void onRequestComplete(List<DeviceModel> models);
}
