/*
 * Holds the server host, the API folder and the script names. Callers build each endpoint by
 * joining host, then folder, then script, so the verification URL ends in
 * /feedbackapi/verifymobileno.php.
 */
package com.mobile.pilofeedback.pilofeebback;

public class Constants {

    public static final String  SERVER_IP_ADDRESS               = "http://www.feedback-server.example";
    /**
     * The slashes at both ends let the host and the script name be joined by plain concatenation.
     */
    public static final String  SERVER_FOLDER                   = "/feedbackapi/";
    public static final String  SEND_LOCATION_TO_SERVER         = "";
    public static final String  VERIFIY_MOBILE_NUMBER           = "verifymobileno.php";
    public static final String  SUBMIT_FEEDBACK                 = "submitfeedback.php";
    public static final String  REFRESHDASHBOARD                = "refreshdashboard.php";
    public static final String  GET_LOCATION                    = "getlocation.php";
    public static final String  HELPLINE_NUMBERS                = "helpline.php";
    public static final String  GET_OPERATOR_PROFILE            = "newaddoperator.php";
    public static final String  SEND_LOCATION                   = "test.php";
}
