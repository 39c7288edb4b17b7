/*
 * Keeps the signed-in user in a static field for the whole process; onCreate clears it, and
 * formatCard reads it to turn a vehicle id into a card.
 */
package cn.valmetec.deepmonitor.Models;

import android.app.Application;

import java.util.List;

public class LocalDataSetApp extends Application {
    private final static UserProfile initialUser = null;

    private static UserProfile currentUser;

    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    /**
     * An instance method that writes the static field, so the change is seen process-wide.
     */
    public void setCurrentUser(UserProfile user) {
        currentUser = user;
    }

    /**
     * 车辆标识(VMEID)对应的车牌号：取当前用户车辆中 VMEID 相同的一辆，没有则原样返回 VMEID。
     */
    public static String formatCard(String vmeId) {
        List<VehicleInfo> vehicles = currentUser == null ? null : currentUser.getVehicles();
        if (vehicles != null) {
            for (VehicleInfo vehicle : vehicles) {
                // The first vehicle with an equal id wins; a null vmeId never matches.
                if (vehicle.getVmeId() != null && vehicle.getVmeId().equals(vmeId)) {
                    return vehicle.getVehicleCard();
                }
            }
        }
        return vmeId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.setCurrentUser(initialUser);
    }
}
