/*
 * Builds a JSON response text from an error code, an error message and optional data, with Gson
 * serializing the message and data.
 */
package com.dorrerio.nsm.utils;

import com.google.gson.Gson;

public class NSMUtils {

	public static String toJsonResponse(Object data, int errorCode, String errorMessage){
		String message=null;
		// quoted and escaped as a JSON string
		String error=new Gson().toJson(String.valueOf(errorMessage));
		
		// Null data drops the data key, so code 0 and message ok give {"error_code": 0, "error":
		// "ok"}; a null message becomes "null".
		if(data != null)
			message="{\"error_code\": "+errorCode+", \"error\": "+error+", \"data\": "+new Gson().toJson(data)+"}";
		else
			message="{\"error_code\": "+errorCode+", \"error\": "+error+"}";
			
		return message;
	}

}
