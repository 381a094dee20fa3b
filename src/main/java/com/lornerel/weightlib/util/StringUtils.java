/*
 * Joins lists into comma-separated text; null or empty lists give an empty string.
 */
package com.lornerel.weightlib.util;

import java.util.List;

public class StringUtils {

	/**
	 * Quotes each item and separates with a comma and line break, trimming the last, e.g. a and b
	 * give "a", a line break, then "b".
	 */
	public static String joinStrings(List<String> list) {
		if(list == null || list.size() == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for(Object str : list) {
				sb.append("\"").append(str.toString()).append("\",\n");
			}
			
			int index = sb.lastIndexOf(",\n");
			sb.delete(index, index+2);
			return sb.toString();
		}
	}

	/**
	 * Items stay unquoted, e.g. 1 and 2.5 give 1,2.5.
	 */
	public static String joinNumbers(List<? extends Number> list) {
		if(list == null || list.size() == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for(Object num : list) {
				sb.append(num.toString());
				sb.append(",");
			}
			
			int index = sb.lastIndexOf(",");
			sb.delete(index, index+1);
			return sb.toString();
		}
	}

}
