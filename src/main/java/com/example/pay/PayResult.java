package com.example.pay;

/**
 * The result string of an Alipay payment, "resultStatus={…};memo={…};result={…}".
 * resultStatus "9000" means paid. A missing part reads as "".
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/** The text between "key={" and the "}" that ends the part (before ";" or at the end). */
	private static String getValue(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String prefix = key + "={";
		// Matching only at the start or right after ";" stops a key from hitting the tail of a
		// longer key, such as "result" inside "xresult={".
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		int from = raw.indexOf(prefix, start) + prefix.length();
		// A part ends at the first "};" after it, and the last part ends at the final "}". For
		// example, "resultStatus={9000};memo={};result={ok}" gives "9000", "" and "ok".
		int end = raw.indexOf("};", from);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// When no closing brace follows, end < from, and the part reads as "" instead of throwing.
		return end < from ? "" : raw.substring(from, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
