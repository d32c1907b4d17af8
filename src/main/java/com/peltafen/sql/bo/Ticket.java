/*
 * Ticket point filled by DataParser.readTickets, which also sets the inherited name and location.
 */
package com.peltafen.sql.bo;

public class Ticket extends NamedLocation {
    public int id;
    public String name3;
    public String address;
    public String phone;
    public String description;
    public int type;
    public String code;
}
