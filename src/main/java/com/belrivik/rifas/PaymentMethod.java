/*
 * Holds one way of paying: a type key, free-text details, an enabled flag and an optional QR image
 * path. It also maps the known type keys to Spanish labels for display.
 */
package com.belrivik.rifas;

public
class PaymentMethod {
    private String type;
    private String details;
    private boolean enabled;
    private String qrImagePath;

    /**
     * Every constructor sets enabled to true, so a method stays active until setEnabled(false) is
     * called.
     */
    public PaymentMethod() {
        this.enabled = true;
    }

    public PaymentMethod(String type, String details) {
        this.type = type;
        this.details = details;
        this.enabled = true;
    }

    public PaymentMethod(String type, String details, String qrImagePath) {
        this.type = type;
        this.details = details;
        this.qrImagePath = qrImagePath;
        this.enabled = true;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getQrImagePath() { return qrImagePath; }
    public void setQrImagePath(String qrImagePath) { this.qrImagePath = qrImagePath; }

    /**
     * Returns the label for the five known keys and the raw type for any other key, so an unknown
     * key such as "paypal" shows as is. type must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    public String getDisplayName() {
        switch (type) {
            case "efectivo": return "Efectivo";
            case "transferencia": return "Transferencia Bancaria";
            case "billetera": return "Billetera Digital";
            case "qr": return "Código QR";
            case "crypto": return "Criptomonedas";
            default: return type;
        }
    }
}
