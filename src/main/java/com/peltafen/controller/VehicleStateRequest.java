/*
 * Asks the VEHICLE_STATE endpoint for vehicle states on a route and delivers a VehicleStateResult
 * holding a list of Bus objects to the listener. requestVehicleState writes the route id, two
 * strings and a boolean, in that order, into a packet created without a preset size. The single
 * variant funnels into requestVehicleState, so both send the same layout.
 */
package com.peltafen.controller;

import android.renderscript.Element;

import com.peltafen.bushanoi.view.tracking.realtime.Bus;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

import java.util.List;

import unnamed.ColumnMapping;
import unnamed.PacketReader;

public class VehicleStateRequest extends ConnectionExecute<VehicleStateRequest.VehicleStateResult> {
    public VehicleStateRequest(ResultListener<VehicleStateResult> listener) {
        super(listener, VehicleStateResult.class);
    }

    public void requestVehicleState(int routeId, String vehicleNo, String userPhone, boolean isSingle) {
        PacketReader stream = PacketReader.create();
        stream.writeInt(routeId);
        stream.writeString(vehicleNo);
        stream.writeString(userPhone);
        stream.writeBoolean(isSingle);
        request(stream.build());
    }

    /**
     * Places phone in the vehicleNo position and null in the userPhone position, so the packet
     * keeps the same four fields as a full request.
     */
    public void requestVehicleStateSingle(int routeId, String phone, boolean isSingle) {
        requestVehicleState(routeId, phone, null, isSingle);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.VEHICLE_STATE;
    }

    public static class VehicleStateResult {
        @ColumnMapping(index = 0, length = Element.DataType.SIGNED_8)
        public List<Bus> buses;
    }
}
