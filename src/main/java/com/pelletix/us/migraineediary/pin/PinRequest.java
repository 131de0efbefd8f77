/*
 * Holds one PIN email request: name, email, pin and a model tag, with getters only for email and
 * pin, which PinEmailSender reads.
 */
package com.pelletix.us.migraineediary.pin;

public class PinRequest {

    private String name;

    private String email;

    private String pin;

    private String model;

    public String getEmail() {
        return this.email;
    }

    public void setName(final String name) {
        this.name = name;
    }
    public void useGalaxyS2Model() {
        this.model = "GalaxyS2";
    }
    public void setEmail(final String email) {
        this.email = email;
    }

    public String getPin() {
        return pin;
    }
    public void setPin(String pin) {
        this.pin = pin;
    }
}
