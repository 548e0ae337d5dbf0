/*
 * Holds an error message and an error code, both package-private fields.
 */
package com.dorrerio.nsm.dto;

public class BaseResponse {
    String error;
    int ERROR_CODE;
}
