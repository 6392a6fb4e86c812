package com.sdspyalarmv2;

/**
 * Built-in login servers, asked in turn for the server info of a customer id. The login-server
 * dialog of the login screen can replace the address with one typed by the user.
 */
public class AppDefined {

    // The real servers are out of reach, so the built-in login server is this machine.
    public static final String[] LOGIN_ADDRESS = {"127.0.0.1"};
    public static final int[] LOGIN_PORT = {8000};
}
