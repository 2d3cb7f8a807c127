/*
 * Holds one emergency contact row: a service name, where it is available, and a phone number.
 * EmergencyServicesActivity fills it from parsed JSON and EmergencyServiceAdaptor reads it for
 * display.
 */
package com.mobile.pilofeedback.pilofeebback;

public class EmergencyServiceItem {

    String serviceName;
    String serviceAvailableIn;
    String number;

    public String getNumber() {
        return number;
    }

    public String getServiceAvailableIn() {
        return serviceAvailableIn;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setServiceAvailableIn(String serviceAvailableIn) {
        this.serviceAvailableIn = serviceAvailableIn;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
