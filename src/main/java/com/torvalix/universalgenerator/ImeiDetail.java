/*
 * Holds the result of one blacklist check as a plain bean whose fields are set and read through
 * accessors; the reported flag alone decides the status colour. Nothing is validated, so any field
 * can be null until it is set, and toString then prints null in its place.
 */
package com.torvalix.universalgenerator;

/**
 * One blacklist check: the IMEI, the verifier that answered and its verdict. id is the uuid of
 * the check's row in the history table.
 */
public class ImeiDetail {
    /**
     * Opaque ARGB colours (alpha 0xFF); BlacklistCheckerTest reads back exactly these values from
     * a card's status text.
     */
    private static final int COLOR_REPORTED = 0xFFED0C0F;
    private static final int COLOR_NOT_REPORTED = 0xFF00AC00;

    private String id;
    private String imei;
    private String verifierAbbrv;
    private String verifierDesc;
    private String verifierUrl;
    private String status;
    private String date;
    private String time;
    /**
     * getColor looks only at this flag and never at the status text.
     */
    private boolean reported;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getVerifierAbbrv() { return verifierAbbrv; }
    public void setVerifierAbbrv(String verifierAbbrv) { this.verifierAbbrv = verifierAbbrv; }
    public String getVerifierDesc() { return verifierDesc; }
    public void setVerifierDesc(String verifierDesc) { this.verifierDesc = verifierDesc; }
    public String getVerifierUrl() { return verifierUrl; }
    public void setVerifierUrl(String verifierUrl) { this.verifierUrl = verifierUrl; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public boolean isReported() { return reported; }
    public void setReported(boolean reported) { this.reported = reported; }

    /** The colour of the status text: red when the IMEI is reported, green when it is not. */
    public int getColor() {
        return reported ? COLOR_REPORTED : COLOR_NOT_REPORTED;
    }

    @Override
    public String toString() {
        // Prints the IMEI, verifier abbreviation and status, then date and time joined by a single
        // space, for example ImeiDetail(490154203237518, GSMA, Reported, ...).
        return "ImeiDetail(" + imei + ", " + verifierAbbrv + ", " + status + ", " + date + " " + time + ")";
    }
}
