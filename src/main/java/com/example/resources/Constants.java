package com.example.resources;

/**   
* @Description: 常用常量
*/
public class Constants {
	//网络连接错误
	public static final int NO_NETWORK = 1000;
	//刷新失败
	public static final int FRESH_FAIL = 1001;
	//刷新成功
	public static final int FRESH_OK = 1002;
	//加载成功
	public static final int  MORE_OK= 1003;
	//加载失败
	public static final int  MORE_FAIL= 1004;
	//查询异常
	public static final int ERROR = 1005;
	
}
