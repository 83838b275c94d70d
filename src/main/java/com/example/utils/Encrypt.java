/*
 * Wraps DES encryption in two styles and builds a short numeric key. decryptWithIv and
 * encodeWithIv use CBC mode with a caller-supplied IV and the it.sauronsoftware Base64 codec.
 * encrypt and decrypt use the provider's default DES transformation and Android's Base64, so each
 * pair reads what its partner writes. GetKey hashes the current minute together with rely.
 */
package com.example.utils;

import it.sauronsoftware.base64.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 */
public class Encrypt {
	/**
	 * Fed into GetKey's digest after the timestamp, so changing it changes every key GetKey can
	 * return.
	 */
	private static String rely = "REPLACE_WITH_KEY";
		/**
		 * 解密
		 * @param strMi Data数据
		 * @param strKey 时间戳后八位
		 * @param strIv 服务器定
		 * @return
		 */
		public static String decryptWithIv(String strMi,String strKey,String strIv) {
			String result = "";
			try {
				// DES in CBC mode needs an eight-byte IV, and DESKeySpec needs at least eight key
				// bytes, using only the first eight. Shorter input throws into the catch below.
				AlgorithmParameterSpec iv = new IvParameterSpec(strIv.getBytes());
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey deskey = keyFactory.generateSecret(new DESKeySpec(strKey.getBytes()));
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, deskey, iv);
				byte[] byteFina =  cipher.doFinal(Base64.decode(strMi.getBytes())) ;
				result = new String(byteFina,"UTF8");
			} catch (Exception e) {
				// Any failure returns the exception's text in place of plaintext instead of
				// throwing.
				result = e.toString();
			}
			return result;
		}
	/**
	 * 加密
	 * @param data 数据
	 * @param key 密钥，取第4到12位
	 * @param iv 服务器定
	 * @return
	 */
	public static String encodeWithIv(String data,String key,String iv) {
		String result = "";
		try {
			// Takes characters 4 through 11, so the key abcd12345678xyz gives the DES key
			// 12345678. A key under twelve characters throws here, and the empty catch makes the
			// method return an empty string.
			String k = key.substring(4, 12);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			AlgorithmParameterSpec ic = new IvParameterSpec(iv.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey deskey = keyFactory.generateSecret(new DESKeySpec(k.getBytes()));
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ic);
			byte[] bytes = cipher.doFinal(data.getBytes());
			result = new String(Base64.encode(bytes));
		} catch (Exception e) {
		}
		return result;
	} 

	
	/**   
	* @Title: encrypt 
	* @Description: 加密
	* @param datasource 字符串
	* @param password   密钥
	* @return 加密后的数据
	*/
	public static String encrypt(String datasource, String password) {	
    	String result = "";
    	try{
	        SecureRandom random = new SecureRandom();
	        DESKeySpec desKey = new DESKeySpec(password.getBytes());
	        //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        SecretKey securekey = keyFactory.generateSecret(desKey);
	        //Cipher对象实际完成加密操作
	        Cipher cipher = Cipher.getInstance("DES");
	        //用密匙初始化Cipher对象
	        cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
	        //现在，获取数据并加密
	        //正式执行加密操作
	        result =  android.util.Base64.encodeToString(cipher.doFinal(datasource.getBytes()), android.util.Base64.DEFAULT);
    	}catch (Throwable e) {
			e.printStackTrace();
    	}
    	return result;
    }
	
	/**   
	* @Title: decrypt 
	* @Description:     解密 
	* @param src           数据源
	* @param password      密钥，长度至少8位
	* @return 解密后的结果
	*/
	public static String decrypt(String src, String password) throws Exception {
		// Unlike the other methods, this one lets every exception propagate, such as bad Base64, a
		// password under eight bytes or a padding error.
		byte[] srcByte = android.util.Base64.decode(src,android.util.Base64.DEFAULT);
        // DES算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(password.getBytes());
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        // 真正开始解密操作
        return new String(cipher.doFinal(srcByte));
    }
	
	/***
	 * 生成密钥key
	 * @return
	 */
	public static String GetKey(){
		String timestamp = "";
		// With minute precision, calls within the same minute hash the same input, but the entry
		// returned is still picked at random.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date(System.currentTimeMillis()); 
		String content = formatter.format(date);
		String key = rely;
		List<String>list = new ArrayList<String>();
		 try {
			  //创建一个提供信息摘要算法的对象，初始化为md5算法对象 
			   MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			   byte[] plainText = content.getBytes("utf-8");
		       messageDigest.update(plainText);
		       messageDigest.update(key.getBytes("utf-8"));
		       //计算后获得字节数组
		       byte[] m = messageDigest.digest();
		       int data[] = new int[m.length]; 
		       for(int k = 0; k < m.length; k++){
		    	  // Masking with 0xff turns the signed bytes into 0 to 255 before they are written
		    	  // in decimal.
		    	  data[k] = m[k] & 0xff;
		       }
		       for (int i = 0; i < data.length; i++){
		    	   String tmp = "";
					// Joins up to three consecutive values starting at i, stopping at the end of
					// the 16-byte digest. For example 12, 200, 7 gives 122007, and 255, 255, 255
					// gives 255255255, which is cut to 255255 below. 1, 2, 3 gives 123, which is
					// dropped. The last start index has a single value, so it never reaches six
					// digits.
					for(int j = 0; j < 3&&(i +j <= data.length - 1);j++){
						tmp +=Integer.toString(data[i + j]);
					}
					 if(tmp.length()>6){
			        	   tmp =tmp.substring(0,6);
			           }
					 if(tmp.length()>=6){
						   list.add(tmp);
			           }
				}
			  // Picks uniformly among at most the first thirteen candidates. If no candidate has
			  // six digits, index 0 is read from an empty list, get throws, and the method returns
			  // an empty string.
			  timestamp =list.get((int)(Math.random()*Math.min(13, list.size())));
		 } catch (Exception e) {
		         e.printStackTrace();
		     }
		 return timestamp;
	}
}
