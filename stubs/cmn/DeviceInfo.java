// A stand-in for the AppBrain SDK's device facts (cmn.DeviceInfo), which can't be had. status is
// the type of the active network (ConnectivityManager.TYPE_*), or -1 when there is none connected;
// capacity is the free internal storage in kilobytes. forceShow makes BannerController show a
// banner whatever these say.
package cmn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {
    public static boolean forceShow;

    public final int status;
    public final long capacity;

    private DeviceInfo(int status, long capacity) {
        this.status = status;
        this.capacity = capacity;
    }

    public static DeviceInfo get(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        int status = network != null && network.isConnected() ? network.getType() : -1;
        long capacity = context.getFilesDir().getUsableSpace() / 1024;
        return new DeviceInfo(status, capacity);
    }
}
