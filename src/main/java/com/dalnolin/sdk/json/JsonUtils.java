/*
 * Converts between JSON text and simple Java values with org.json, turning every failure into a
 * fallback result instead of an exception. Each method catches its own parse and build errors and
 * prints them only when the shared static trace flag is on. Callers must therefore recognise
 * failure by the fallback value, such as false, "", an empty list or -1.
 */
package com.dalnolin.sdk.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * This flag is static and shared by every caller. It is off by default, so caught exceptions
	 * are silently dropped.
	 */
	private static boolean mPrintTrace = false;
	
	/**
	 * keyword must be the text of a JSON array. For example, keyword ["a","b"] with key "b" gives
	 * true, and malformed text gives false.
	 */
	public static boolean IsContainKeyword(String keyword, String key){
		boolean isMatch=false;
		try{
			JSONArray jArray = new JSONArray(keyword);
			for(int i=0; i<jArray.length(); i++){
				if(jArray.getString(i).equals(key)){
					isMatch=true;
					break;
				}
			}
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
		}
		return isMatch;
	}
	
	
	public static String read(String str, String key){
		try{
			if(str!=null){
				JSONObject jObject = new JSONObject(str);
				
				// isNull is true both for a missing key and for an explicit JSON null, so both
				// cases return "".
				if(!jObject.isNull(key)){
					str = jObject.getString(key);
					if(str!=null) return str;
				}
			}
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
		}
		return "";
	}
	
	public static ArrayList<String> readArray(String jsonArray){
		ArrayList<String> array=new ArrayList<String>();
		try{
			JSONArray jArray = new JSONArray(jsonArray);
			for(int i=0; i<jArray.length(); i++){
				array.add(jArray.getString(i));
			}
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * The key comes first here, the reverse of read. A missing or null key returns 0. Text that is
	 * not an object, or a value that cannot be read as an int, returns -1. A stored 0 or -1 cannot
	 * be told apart from these cases.
	 */
	public static int readInteger(String key, String str){
		try{
			JSONObject jObject = new JSONObject(str);
			if(jObject.isNull(key)){
				return 0;
			} else{
				return jObject.getInt(key);
			}
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
			return -1;
		}
	}
	
	public static void setPrintTrace(boolean b){
		mPrintTrace=b;
	}
	
	/**
	 * Each element is a {key, value} pair. A later pair with the same key overwrites an earlier
	 * one, and a single failing put makes the whole result "".
	 */
	public static String write(ArrayList<String[]> values){
		JSONObject obj = new JSONObject();
		for(String[] value : values){
			try{
				obj.put(value[0], value[1]);
			} catch (Exception e){
				if(mPrintTrace)
					e.printStackTrace();
				return "";
			}
		}
		return obj.toString();
	}
	
	public static String writeArray(String key, ArrayList<String> values){
		
		JSONObject obj = new JSONObject();
		try{
			JSONArray jsonArray = new JSONArray();
			// Null elements are skipped, so ["a", null, "b"] becomes ["a","b"].
			for(int i=0; i<values.size(); i++)
				if(values.get(i)!=null)
				jsonArray.put(values.get(i));
			// A null key returns the bare array text. Otherwise the result is wrapped as
			// {"key":[...]}. On an exception, the object built so far, usually "{}", is returned.
			if(key==null){
				return jsonArray.toString();
			} else{
				obj.put(key, jsonArray);
			}
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Each pair becomes its own one-entry object, so {"a","1"} becomes [{"a":"1"}]. An exception
	 * stops the loop and returns only the pairs converted before it.
	 */
	public static String writeArrayNoKey(ArrayList<String[]> values){
		
		JSONArray jsonArray = new JSONArray();
		try{		
	        for(int i=0; i<values.size(); i++){
	        	String[] value = values.get(i);
	        	JSONObject obj = new JSONObject();
				obj.put(value[0], value[1]);
				jsonArray.put(obj);
	        }
			
		} catch (Exception e){
			if(mPrintTrace)
				e.printStackTrace();
		}
		return jsonArray.toString();
	}
}
