/*
 * Wraps status information for a server result; StatusCodeInfo holds the status fields as strings
 * and checks the code against a fixed list.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;
import java.util.List;

public class ResultWrapper implements Serializable {

	public static class StatusCodeInfo implements Serializable {
		public String statusCode = "";
		public String errorMessage = "";
		public String detailMessage = "";
		public String source = "";
		public String traceId = "";
		public String language = "";
		public String platform = "";
		public String version = "";
		public String device = "";
		public boolean success = false;
		public int errorCount = 0;
		public String extraJson = "";
		public List<Object> extras = null;
		
		/**
		 * Codes that isKnownCode accepts; the array is per instance and not final.
		 */
		int[] validCodes = new int[] {1, 2, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 18, 201};
		
		public boolean isKnownCode() {
			// 100 is not in validCodes, so a statusCode that fails to parse, including an empty or
			// null one, is reported as unknown; "201" is known, "3" is not.
			int codeInt = 100;
			try {
				codeInt = Integer.parseInt(statusCode);
			} catch (Exception e) { }
			
			boolean isKnown = false;
			for(int i=0;i<validCodes.length;i++) {
				if(codeInt == validCodes[i]) {
					isKnown = true;
					break;
				}
			}
			return isKnown;
		}
	}

	public ResultWrapper() {
		super();
	}
}
