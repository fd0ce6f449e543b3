package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * A location entity; addressLevel "Fuzzy" or "Invalid" marks one not precise enough to use.
 */
public class LocationEntity {
    private String name;

    private String type;

    private String address;

    private String addressLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressLevel(String addressLevel) {
        this.addressLevel = addressLevel;
    }
}
