package com.garvilor.dyapp.data;

/**
 * Travel agency class.
 * {@link #mId}  is Travel Agency Id.
 * {@link #mTravelAgencyName}        is Travel Agency name.
 * {@link #mOfficerName}      is OfficerName.
 * {@link #mOfficerTel}    is OfficerTel.
 */
public class TravelAgency {
    public String mId;
    public String mTravelAgencyName;
    public String mOfficerName;
    public String mOfficerTel;

    @Override
    public String toString() {
        // The labels use snake_case names such as travel_agency_name and officer_tel_01 instead of
        // the field names.
        return "TravelAgency{" +
                "id='" + mId + '\'' +
                ", travel_agency_name='" + mTravelAgencyName + '\'' +
                ", officer_name='" + mOfficerName + '\'' +
                ", officer_tel_01='" + mOfficerTel + '\''+
                '}';
    }
}
