/*
 * A record keyed by fleet, station and direction, holding orders and remainedEnd counts. toString
 * labels remainedEnd as "partRemainedEnd" and prints direction as its constant name, or null when
 * unset.
 */
package com.peltafen.sql.bo;

import unnamed.SqlBuilder;

public class RemainingTickets {

    public int stationId;
    public int fleetId;
    public int orders;
    public FleetPolyline.DirectionType direction;
    public int remainedEnd;

    @Override
    public String toString() {
        return SqlBuilder.start("fleetId = ").append(this.fleetId)
                .append(";stationID = ").append(this.stationId)
                .append(";orders = ").append(this.orders)
                .append(";partRemainedEnd = ").append(this.remainedEnd)
                .append(";direction = ").append(this.direction)
                .toString();
    }

}
