/*
 * Holds the shared string error code for a connection failure, which LoginError extends.
 */
package br.com.teldalin.oibazar.ws.errors;

public class RequestError {
    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";

}
