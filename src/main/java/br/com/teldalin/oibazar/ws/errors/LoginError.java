/*
 * String error codes for login: wrong password and wrong email, alongside the inherited connection
 * error.
 */
package br.com.teldalin.oibazar.ws.errors;

public class LoginError extends RequestError {
    public static final String WRONG_PASSWORD = "WRONG_PASSWORD";
    public static final String WRONG_EMAIL = "WRONG_EMAIL";


}
