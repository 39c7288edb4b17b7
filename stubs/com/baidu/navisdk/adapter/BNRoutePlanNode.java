// Stand-in for the Baidu navigation SDK: one node (start or destination) of a route to plan.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * Immutable node. toString puts the name first, or else the description, or else nothing, then
 * latitude and longitude to six decimals, e.g. Home(30.000000, 120.000000).
 */
public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Coordinate system of a node's longitude/latitude. */
    public enum CoordinateType {
        BD09LL
    }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    @Override
    public String toString() {
        String label = name != null ? name : (description != null ? description : "");
        return String.format(java.util.Locale.US, "%s(%.6f, %.6f)", label, latitude, longitude);
    }
}
