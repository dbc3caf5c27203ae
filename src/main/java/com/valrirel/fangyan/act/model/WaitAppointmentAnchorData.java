/*
 * Holds two lists of WaitAppointmentAnchor, in the capitalised fields Users and Talent.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

public class WaitAppointmentAnchorData {
    public List<WaitAppointmentAnchor> Users;
    public List<WaitAppointmentAnchor> Talent;
}
