/*
 * Decrypts server replies and pulls values out of the JSON inside. The last eight characters of
 * each reply serve as its key. The rest goes to Encrypt.decryptWithIv with a fixed IV and is then
 * parsed.
 */
package com.example.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyJson {
	
	/** 
	*@Description: 提取String类型返回值
	*@param jsonStr  加密的字符串
	*@param item		加密字符串中需要的字段
	*@return
	 */
	public static String getStringResult(String jsonStr,String item){
		// A reply shorter than eight characters makes substring throw
		// StringIndexOutOfBoundsException, which is not caught.
		String key = jsonStr.substring(jsonStr.length()-8, jsonStr.length());
		String json = Encrypt.decryptWithIv(jsonStr.substring(0,jsonStr.length()-8), key, "qdxjowin");
		String value ="";
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing item, or text that is not JSON, ends in the catch and yields an empty
			// string. This includes the error text that decryptWithIv returns on failure.
			value=jsonObj.getString(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 提取出返回json串中的里某个表得数据
	 * @param jsonStr json串
	 * @param tableName 表名
	 * @return 
	 */
	public static List<JSONObject> getJsonList(String jsonStr,String tableName){
		String key = jsonStr.substring(jsonStr.length()-8, jsonStr.length());
		String json = Encrypt.decryptWithIv(jsonStr.substring(0,jsonStr.length()-8), key, "qdxjowin");
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing table lands in the catch and returns the empty list. A value that is not
			// an array throws ClassCastException, which is not caught.
			JSONArray jsonArray = (JSONArray) jsonObj.get(tableName);
			for(int i = 0;i<jsonArray.length();i++){
				jsonList.add((JSONObject) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

}
