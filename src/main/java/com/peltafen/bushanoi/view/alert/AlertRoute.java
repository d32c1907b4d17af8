/*
 * Converts a route between a start and an end address, with its list of alert buses, to and from
 * Gson JSON, and holds those values as public fields. The bus list is written as a JSON string
 * nested inside the outer object, so reading it back means parsing that string a second time with
 * a fresh Gson.
 */
package com.peltafen.bushanoi.view.alert;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AlertRoute implements JsonDeserializer<AlertRoute>, JsonSerializer<AlertRoute> {

    public AlertRoute() {
    }

    @Override
    public AlertRoute deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
        JsonObject jObject = json.getAsJsonObject();
        AlertRoute alertRoute = new AlertRoute();
        // A missing key makes get return null and this line throw, so all three keys are required.
        alertRoute.startAddress = jObject.get("startAddress").getAsString();
        alertRoute.endAddress = jObject.get("endAddress").getAsString();
        String alertBusesJson = jObject.get("alertBuses").getAsString();
        Type listType = new TypeToken<List<AlertBus>>() {
        }.getType();
        // Gson builds an ArrayList for a List type, which is why this cast holds; the nested text
        // "null" yields a null list.
        alertRoute.alertBuses = (ArrayList<AlertBus>) new Gson().fromJson(alertBusesJson, listType);

        return alertRoute;
    }

    @Override
    public JsonElement serialize(AlertRoute alertRoute, Type typeOf, JsonSerializationContext context) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("startAddress", alertRoute.startAddress);
        jObject.addProperty("endAddress", alertRoute.endAddress);
        Type listType = new TypeToken<List<AlertBus>>() {
        }.getType();
        // A null bus list is written as the text "null", which deserialize turns back into null.
        String alertBusesJson = new Gson().toJson(alertRoute.alertBuses, listType);
        jObject.addProperty("alertBuses", alertBusesJson);

        return jObject;

    }

    public String startAddress;
    public String endAddress;
    public ArrayList<AlertBus> alertBuses;
}
