/*
 * Holds the server endpoints the app calls. Each is built by appending a path segment to one of
 * several base addresses, which share one host but use different ports. The fields are static but
 * not final, so any code can reassign them. Each derived field takes its base's value once, when
 * the class is initialized, so reassigning URL later does not change UserLoginController or any
 * other derived address.
 */
package com.example.utils;

public class StringUrl {
//	 正式服务器
	public static String URL="http://api.transit-app.example:3000/api/";
	/************************个人登陆/注册绑定/账户信息**********************/
	public static String UserLoginController=URL+"UserLogin/";	//登录
	/**
	 * Most paths end in a slash. Callers such as the password-reset screen append a query string
	 * to it, or send post parameters.
	 */
	public static String UserInsertController=URL+"UserInsert/";// 注册插入用户
	public static String Passengers=URL+"Passengers/";// 乘车人列表
	public static String Insurancestrategy=URL+"Insurancestrategy/";// 保险最新列表
	public static String Discounts=URL+"DiscountsJoin/";// 优惠券列表
	public static String HelpCenter=URL+"HelpCenter/";// 常见问题
	public static String UserEdit=URL+"UserEdit/";// 修改密码
	public static String discountUserCenter = URL+"DiscountUserCenter/";//个人中心优惠券列表
	public static String verifyCode1 = URL+"VerifyCodeReg/";//注册验证码
	public static String verifyCode2 = URL+"VerifyCodeForgetPwd/";//密码找回验证码
	public static String userPwdForgetEdit = URL+"UserPwdForgetEdit/";//密码找回
	public static String UserLoginToken=URL+"UserLoginToken/";//第三方登录获取用户信息接口
	
	/************************微信接口************************/
	public static String GetWFTToken= "http://api.transit-app.example:802/api/" +"GetWFTToken/";//微信token
	/**
	 * The two payment endpoints are written out in full rather than derived from URL, so changing
	 * URL leaves them as they are.
	 */
	public static String WXPrepay="http://api.transit-app.example:801/api/" +"WXPrepay/";//微信预支付
	
//	 正式服务器
	public static String DZURL="http://api.transit-app.example:399/api/"; //定制公交端口
	/**
	 * DZURL and DzXCUrl offer the same path names, such as linedetail_dkt and order_insert, so the
	 * chosen base decides which service gets the call.
	 */
	public static String DzXCUrl="http://api.transit-app.example:398/api/";//定制公交校车端口
    public static String Cjyz = "http://api.transit-app.example:297/api/";//汽车城端口

	/**
	 * GetAppVersion and APPVersion point to the same path, the first without the trailing slash
	 * and the second with it.
	 */
	public static String GetAppVersion=URL+"APPVersion";//app 版本信息接口
	public static String Cityfocus=URL+"Cityfocus/";//启动页广告显示
	public static String Joinupcity=URL+"Joinupcity/";//筛选条城市列表展示接口
	public static String Endstation=URL+"Endstation/";//定制终点站列表
	public static String Advertisement=URL+"Advertisement/";//车票广告
	public static String News=URL+"News/";//获取咨询列表
	public static String APPVersion=URL+"APPVersion/";//检查版本更新
	public static String Splashscreen=URL+"Splashscreen/";//启动页广告
	public static String CustomerServicePhone=URL+"CustomerServicePhone/";//获取客服电话列表
	public static String Preselldays=URL+"Preselldays/";//预售天数
	public  static String gkxs = URL+"Gkxs/";//沟库小镇列表url
	
	
	/**
	 * These use DZURL, while DataSearchLocal just below stays on URL.
	 */
	public static String linelist_ykt_nosite=DZURL+"linelist_ykt_nosite/";//一卡通定制
	public static String linelist_dkt_nosite=DZURL+"linelist_dkt_nosite/";//多卡通定制
	public static String DataSearchLocal=URL+"DataSearchLocal/";//获取定制列列表
	public static String linedetail_ykt=DZURL+"linedetail_ykt/";   //一卡通公交线路详情
	public static String linedetail_dkt=DZURL+"linedetail_dkt/";  	//多卡通公交线路详情
	public static String orderlinelist=DZURL+"orderlinelist/";  //定制路线搜索
	public static String order_insert=DZURL+"order_insert/";  //定制下单接口
	/**
	 * The xc-prefixed fields repeat the custom-bus paths on DzXCUrl.
	 */
	public static String xclinedetail_dkt=DzXCUrl+"linedetail_dkt/"; //定制校车路线详情
	public static String DataSearchLocalXC=URL+"DataSearchLocalXC/";//校车起点列表
	public static String xclinelist_ykt_nosite=DzXCUrl+"linelist_ykt_nosite/";//镇一卡通定制
	public static String xclinelist_dkt_nosite=DzXCUrl+"linelist_dkt_nosite/";//镇多卡通定制
	public static String xclinedetail_ykt=DzXCUrl+"linedetail_ykt/";   //未定制城镇一卡通详情
	public static String xcorder_insert=DzXCUrl+"order_insert/";//未开通城镇定制订单
	public static String LongDistanceScheduling=URL+"LongDistanceScheduling/";//长途调度
	
	public static String userdemand_insert=DZURL+"userdemand_insert/";//定制意见反馈
	public static String Schoollist=DzXCUrl+"schoollist/";//校车下地址
	public static String line_dkt_join=DZURL+"line_dkt_join/";//多卡通增补发车地点
	/**
	 * TicketOrderBuy, refundIsValid and refund all resolve to the same Orders address, so the
	 * address alone does not tell the three calls apart.
	 */
	public static String TicketOrderBuy=URL+"Orders/";//车票下单
	
	/**
	 * Each cancel and detail endpoint appears once on DZURL and once on DzXCUrl, under the same
	 * path.
	 */
	public static String DzxcOrderCancel = DzXCUrl+"order_cancel/";//校车取消订单
	public static String DzgjOrderCancel = DZURL+"order_cancel/";//定制公交取消订单
	public static String OrderDzgjDetial = DZURL+"order_detail/";//定制公交订单取消详情
	public static String OrderDzxcDetial = DzXCUrl+"order_detail/";//校车订单取消详情
	public static String xc_line_dkt_join = DzXCUrl+"line_dkt_join/";//校车多卡通发现发车地点
	public static String xc_userdemand_insert = DzXCUrl+"userdemand_insert/";//校车意见反馈
	public static String xc_get_studentdetail = DzXCUrl+"studentdetail/";//获取校车地址
	public static String mineStudentMan = DzXCUrl+"studentdetailinmine/";// 乘车人列表
	public static String xc_studentdetailupdate= DzXCUrl+"studentdetailupdate/";//校车修改个人信息
	public static String mine_dz_bus_wddd = DZURL+"mydz/";//定制公交我的订单
	public static String mine_dz_xc_wddd = DzXCUrl+"mydz/";//校车我的订单
	public static String getTn = URL +"GetTN/";//获取TN
	public static String paySend = URL +"PaySend/";//支付回调
	public static String refundIsValid = URL +"Orders/";//退款资格验证
	public static String refund = URL +"Orders/";//退款
/*****************************汽车城发车时间********************************/
	public static String CjyzStartCity = Cjyz + "startcity/";//汽车城发车 - 起点城市列表
	public static String CjyzEndCity = Cjyz + "endcity/";//汽车城发车 - 终点城市列表
	public static String CjyzRqfw = Cjyz + "ccjh_rqxl/";//汽车城拼车 - 查询指定范围班次车牌2
	public static String CjyzRqfw2 = Cjyz + "ccjh_rqxl2/";//汽车城退改签 - 查询指定范围班次车牌2
	public static String CjyzBaoPinCarType = Cjyz + "ccjh_select_pj/";//汽车城拼车 - 包拼车型查询  <CityID>1  -正门</CityID><CityID>2  -西门</CityID>
	public static String CjyzPinLine= Cjyz + "ccjh_select_pj2/";//汽车城定制 - 包拼查询直达
	public static String CjyzPinCarTime = Cjyz + "ccjh_select/";//汽车城去程以及返程时间查询 /*<TimeType> 2-西门去正门 1-正门去西门</TimeType>*/
	public static String CjyzPinCarLineSite = Cjyz + "linesite_select/";//汽车城拼车 - 站点查询<xzjd>1-正门去西门-西门下车</xzjd><xzjd>2-西门去正门-西门上车</xzjd>
	public static String CjyzPinCarLineSiteTime = Cjyz + "linesite_select_sj/";//汽车城拼车 - 站点时间查询<lineid>416801_091_</lineid>
	public static String CjyzPinCarOrder = Cjyz + "order_kc_insert/";//汽车城拼车 - 拼车下单<lineid>416801_101_y</lineid>
	public static String CjyzOrderDetail = Cjyz + "order_detail/";//汽车城订单详情
	public static String CjyzOrderCancel  = Cjyz + "order_kc_cancel/";//汽车城我的订单取消订单
	/**
	 * Uses the order_kc_insert_all path, next to order_kc_insert, which CjyzPinCarOrder uses.
	 */
	public static String CjyzZhengCheOrder  = Cjyz + "order_kc_insert_all/";//汽车城拼车，包拼车下单
}
