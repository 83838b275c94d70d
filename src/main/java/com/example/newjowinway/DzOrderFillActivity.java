/*
 * Lets the user order tickets on a custom bus line, either by picking single days on a paged
 * calendar or by buying next month's working days as a block. onCreate reads the intent extras,
 * shows a progress dialog and requests the line data. On success the callback fills the date
 * lists, price strings and flags, then posts message 1 so the handler runs initData, initview and
 * setView in that order. Shared fields (monthly, roundtrip, discount, mylist) drive the price
 * shown in the total. That price can be reduced by a result from TicketOrderYouhui, and submit
 * sends the order before opening PayActivity.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.CalendarAdapter;
import com.example.model.DateInfo;
import com.example.utils.AnalyJson;
import com.example.utils.DataUtils;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.TimeUtils;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;
import com.example.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订制公交订单填写
 */
public class DzOrderFillActivity extends FinalActivity implements View.OnClickListener {

    /**
     * Container of the single-day option; onSuccess hides it when the reply's "daily" flag is "0".
     */
    @ViewInject(id = R.id.dong_dz_order_fill_rb_dan_layout)
    LinearLayout dong_dz_order_fill_rb_dan_layout;
    /**
     * Container of the monthly option; onSuccess hides it, with rb_bao, when the reply's "monthly"
     * flag is "0".
     */
    @ViewInject(id = R.id.dong_dz_order_fill_rb_bao_layout)
    LinearLayout dong_dz_order_fill_rb_bao_layout;
    /**
     * Checking it fires the radioGroup listener in setListener, which switches to single-day mode
     * and recomputes totals through setYouhui.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_dan)
    RadioButton rb_dan;// 单日
    /**
     * Checking it fires the radioGroup listener, which switches to monthly mode and shows the
     * monthly prices.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_bao)
    RadioButton rb_bao;// 包月
    @ViewInject(click = "btnClick", id = R.id.head_back)
    TextView tv_back;// 返回
    @ViewInject(click = "btnClick", id = R.id.head_text)
    TextView tv_title;// 页面标题

    /**
     * Its change listener, set in setListener, is what keeps monthly, roundtrip, the return row
     * and the price texts in step with the chosen mode.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rg)
    RadioGroup radioGroup;// 日历或者包月日历

    /**
     * Shown only when the chosen mode's return flag (daily_isret or monthly_isret) is "1";
     * otherwise hidden and roundtrip becomes "0".
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_ll_get_fan)
    LinearLayout ll_get_fan; // 是否有返程列表
    /**
     * Its listener flips roundtrip between "1" and "0" and rewrites the order total from the
     * matching price string.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_cb_is_get_back)
    CheckBox cb_is_get_back; // 往返还是去程
    /**
     * Holds the return departure time, passed through TimeUtils.getOKTime: returnDeptime in
     * single-day mode, returnTimeNext in monthly mode.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_time)
    TextView tv_fan_time; // 返程时间
    // 日历
    @ViewInject(id = R.id.dz_order_calendar)
    LinearLayout dz_order_calendar; // 日历布局

    /**
     * Pages through MyPagerAdapter's 1000 calendar pages, starting at page 500, which is the
     * current month.
     */
    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_viewpager)
    MyViewPager viewPager; // 日历
    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_month)
    TextView tv_month; // 月
    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_year)
    TextView tv_year; // 年
    // 优惠
    @ViewInject(id = R.id.dzgj_hbyh)
    private LinearLayout hbyh; // 优惠布局
    /**
     * Shows the chosen discount, as "¥" plus an amount for a coupon or as the rate times ten plus
     * "折" for a card.
     */
    @ViewInject(id = R.id.dzgj_youhui)
    private TextView dzgj_youhui; // 优惠金额
    /**
     * Shows the deduction prefixed with "-"; cleared whenever the mode changes.
     */
    @ViewInject(id = R.id.yao_dz_order_fill_tv_youhui)
    private TextView yao_dz_order_fill_tv_youhui; // 优惠金额

    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_dan_price)
    TextView tv_dan_price;// 单票价格
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_bao_price)
    TextView tv_bao_price;// 包月价格
    /**
     * Shows the one-way price doubled, e.g. Dprice "10" with 3 days gives "60.0", next to the
     * round-trip price.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_all_price)
    TextView tv_fan_all_price;// 往返总价
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_youhui_price)
    TextView tv_fan_youhui_price;// 返程优惠后价格
    /**
     * Its text is read back and parsed with Float.parseFloat by onClick and onActivityResult, so
     * it is the value the discount screen receives as orderPrice.
     */
    @ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_order_all_price)
    TextView tv_order_all_price; // 订单总价

    /**
     * Must be checked, or submit only shows a toast asking the user to read and accept the ticket
     * notice.
     */
    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_check_xuzhi)
    CheckBox dz_order_fill_check_xuzhi;// 须知

    /**
     * Filled in onSuccess with the month and the count of monthly dates, e.g. "(5月当月22个工作日)".
     */
    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_date)
    TextView dz_order_fill_bao_date; // 包月日历

    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_price)
    TextView dz_order_fill_bao_price;// 包月价格

    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_symble)
    TextView dz_order_fill_bao_symble; // 包月日历小括号

    @ViewInject(click = "btnClick", id = R.id.dz_order_fill_lkxz)
    TextView dz_order_fill_lkxz;// 阅读须知

    /**
     * onClick routes taps on it to submit.
     */
    @ViewInject(click ="btnClick", id = R.id.dz_order_fill_tv_send)
    TextView tv_sure;// 提交订单

    /**
     * Created in onCreate, so handleMessage runs on the main thread; it receives message 1 once
     * the line data has been parsed.
     */
    private Handler mhandler;
    // 日历
    private GridView gridView = null; // 日历
    /**
     * Replaced by each page initCalendarView builds and then by setPrimaryItem with the visible
     * page's adapter; the grid tap listener updates whichever adapter is current.
     */
    public CalendarAdapter adapter = null; // 适配器
    /**
     * The pager's primary page, set in setPrimaryItem.
     */
    private GridView currentView = null;
    /**
     * Set to the calendar cells of page 500 when that page is built.
     */
    public List<DateInfo> currList = null; // 当前日历
    /**
     * Overwritten by every page built, so it holds the most recently created page's cells.
     */
    public List<DateInfo> list = null; // 日历
    /**
     * Days the user picked in single-day mode; grid taps toggle entries, its size multiplies the
     * per-day prices, and submit turns its dates into daystr.
     */
    public ArrayList<DateInfo> mylist = new ArrayList<DateInfo>(); // 预定日期（单个）
    /**
     * Days parsed from the reply's "somedate" array; single-day pages are built from it.
     */
    public ArrayList<DateInfo> getlist = new ArrayList<DateInfo>();// 可选日期给的集合（单个）
    /**
     * Days parsed from "somedatenext"; pages are built from it when the line has no single days.
     */
    public ArrayList<DateInfo> baoYueList = new ArrayList<DateInfo>(); // 包月可选日期
    public ArrayList<DateInfo> getlistNext = new ArrayList<DateInfo>();
    /**
     * Cells of the shown month; a grid tap indexes it by cell position, so it must match the
     * visible page. It is set for page 500 and rebuilt on each page change.
     */
    public List<DateInfo> monthlist = new ArrayList<DateInfo>(); // 日历月份（单个）

    /**
     * Day of month last tapped. It starts as today and is passed to DataUtils.setDayFlag for the
     * first page.
     */
    public int lastSelected = 0;
    public MyPagerAdapter pagerAdapter = null;
    /**
     * Set to the selected pager position by the page change listener.
     */
    private int currPager = 500;

    /**
     * From the "l_id" extra; sent to the line request and as L_id1 for single-day orders.
     */
    private String L_id = "";
    /**
     * From the "lineid" extra; passed to the discount screen as "cc".
     */
    private String lineid = "";
    /**
     * The "L_id" of the last "somedatenext" entry; sent as L_id1 for monthly orders.
     */
    private String L_idNext = "";
    /**
     * Mode sent to the server: the single-day radio button and setYouhui set "0", the monthly
     * button sets "1". It also picks the monthly calendar in initCalendarView.
     */
    private String monthly = "1";// 1 为包月 0 为单日期
    /**
     * Parsed as a float: an amount for coupon type "0000", a multiplier such as "0.8" for a card.
     * "0" means none, and submit then sends "empty" ids.
     */
    private String discount = "0"; // 优惠价格
    /**
     * Sent as roundtrip; also picks DSprice or Dprice in setYouhui.
     */
    private String roundtrip = "1";//1 往返 0 去程
	/*--日历--*/
    private String momthly;// 包月
    /**
     * The reply's "daily" flag; "0" hides the single-day option and makes the pager show next
     * month's dates.
     */
    private String daily;// 每天
    /**
     * The reply's "monthly_isret"; "1" shows the return row in monthly mode.
     */
    private String monthly_isret;// 包月是否有返程
    /**
     * The reply's "daily_isret"; "1" shows the return row in single-day mode.
     */
    private String daily_isret;// 单天返程
    private String Deptime;// 发车时间
    /**
     * The price fields below are kept as the reply's strings and parsed with Float.parseFloat each
     * time a total is computed.
     */
    private String BSprice;// 包月往返
    private String Bprice;// 包月去程
    private String returnDeptime;// 单天返程时间
    private String returnTimeNext;// 下月返程时间
    private String DSprice;// 单日往返
    private String Dprice;// 单日去程
    private String vsid1;// 站点编号
    private String vsid2;// 站点编号
    private String lineStart;// 开始地点
    private String lineEnd;// 结束地点
    /**
     * The "someday_m" of the last "somedatenext" entry; parsed as an int for the title and the
     * monthly-only calendar.
     */
    private String nextMonth;// 下月日期
    private MyCustomProgressDialog progress;
    private String cityShortName; //城市名

    /**
     * Rebuilt in every single-day submit: each picked day is written as two digits, in the order
     * picked.
     */
    private StringBuffer daystr = new StringBuffer(); // 日期拼接

    /**
     * Raw "someday_d" strings of "somedate" appended back to back.
     */
    private String monthstr = "";
    /**
     * Raw "someday_d" strings of "somedatenext" appended back to back; sent unchanged as daystr
     * for monthly orders.
     */
    private String monthNextStr = "";
    /**
     * The stored "userid", sent both as username and as telephone, and passed to the discount
     * screen.
     */
    private String username = "";
    private Myshared myshared = null;
    /**
     * "empty" is sent as-is when no coupon has been chosen. It is replaced when a cardTypeID
     * "0000" result comes back, and set back to "empty" when a card is chosen.
     */
    private String discountID = "empty"; //优惠券id
    /**
     * "empty" is sent as-is when no card has been chosen. It is replaced when a non-"0000"
     * discount result comes back, and set back to "empty" when a coupon is chosen.
     */
    private String cardID = "empty"; // 优惠卡id

    /**
     * Count of "somedatenext" entries; shown in the monthly label and passed to PayActivity as
     * dzDays for monthly orders.
     */
    private int monthlyAllDays = 0; // 工作日总天数
    /**
     * The app version from StringUtil.getCurentVersion, sent as "v" in both requests.
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The injected view fields are used from here on, so init runs after this call.
        setContentView(R.layout.dz_order_fill);

        // Reads intent extras and shows the progress dialog. The dialog stays up until the first
        // calendar page is built or the line data fails to load.
        init(); // 初始化

        // Message 1 arrives only after onSuccess has filled the date lists, flags and prices, so
        // the setup it triggers can read them.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // initData sets currentYear and currentMonth, which initview and every
                        // page built by the pager use to map positions to months; setView then
                        // fills the base prices.
                        initData();
                        initview();
                        setView();
                        break;

                    default:
                        break;
                }
            }
        };
        // Asynchronous; the rest of the setup waits for its callback.
        getorderlinelist();

        // These listeners read daily_isret, monthly_isret and the price strings, which are filled
        // only once the line request succeeds.
        setListener();

    }

    // 初始化
    private void init() {
        // The header title, set in code.
        tv_title.setText("订单填写");
        version = StringUtil.getCurentVersion(this);
        myshared = new Myshared(DzOrderFillActivity.this);
        username = myshared.getString("userid", "");
        // Sent as cityID in both requests and passed to the discount screen.
        cityShortName = getIntent().getStringExtra("city");
        // Only these four views are routed to onClick; the btnClick names in the annotations are
        // separate.
        tv_back.setOnClickListener(this); // 点击返回事件
        tv_sure.setOnClickListener(this); // 确定点击事件
        hbyh.setOnClickListener(this); // 选择优惠事件
        dz_order_fill_lkxz.setOnClickListener(this); // 阅读须知事件
        L_id = getIntent().getStringExtra("l_id");
        vsid1 = getIntent().getStringExtra("vsid1");
        vsid2 = getIntent().getStringExtra("vsid2");
        lineid = getIntent().getStringExtra("lineid");
        lineStart = getIntent().getStringExtra("lineStart");
        lineEnd = getIntent().getStringExtra("lineEnd");

        // Dismissed when initCalendarView builds its first page or when the line request fails.
        progress = new MyCustomProgressDialog(DzOrderFillActivity.this);
        progress.show();

    }

    // 设置相应事件
    private void setListener() {
        // Each branch rewrites the mode flags and the shown prices; the discount is reset on every
        // switch because it was chosen against the other mode's total.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dong_dz_order_fill_rb_dan: // 日历
                        // A single-day line with a return trip starts as round trip, and the
                        // return row shows its time.
                        if (daily_isret.equals("1")) { // 如果有返程
                            ll_get_fan.setVisibility(View.VISIBLE);
                            tv_fan_time.setText(TimeUtils
                                    .getOKTime(returnDeptime));
                            roundtrip = "1";
                        } else { // 返程为空
                            ll_get_fan.setVisibility(View.GONE);
                            roundtrip = "0";
                        }
                        // The calendar is hidden or shown only when both modes are offered; with
                        // one mode its visibility is left unchanged.
                        if (momthly.equals("1") && daily.equals("1")) {
                            // 包月和日历都有 才隐藏显示
                            dz_order_calendar.setVisibility(View.VISIBLE);
                        }
                        monthly = "0";
                        yao_dz_order_fill_tv_youhui.setText("");
                        // Resetting discount to "0" makes submit send "empty" ids and lets
                        // setYouhui recompute without it.
                        if(!"0".equals(discount)){
                            discount = "0";
                            dzgj_youhui.setText("");
                        }

                        // Recomputes totals for the days already picked; it also sets monthly to
                        // "0".
                        setYouhui();
                        break;
                    case R.id.dong_dz_order_fill_rb_bao: // 包月
                        if (monthly_isret.equals("1")) {
                            ll_get_fan.setVisibility(View.VISIBLE);
                            tv_fan_time.setText(TimeUtils
                                    .getOKTime(returnTimeNext));
                            roundtrip = "1";
                            // Monthly round trip shows BSprice as the total and the one-way price
                            // doubled, e.g. Bprice "200" gives "400.0".
                            tv_order_all_price.setText(BSprice);
                            tv_fan_all_price.setText(""
                                    + Float.parseFloat(Bprice) * 2);
                        } else {
                            roundtrip = "0";
                            ll_get_fan.setVisibility(View.GONE);
                            // A monthly line without return is one-way at Bprice.
                            tv_order_all_price.setText(Bprice);
                        }
                        if (momthly.equals("1") && daily.equals("1")) {
                            // 包月和日历都有 才隐藏显示
                            dz_order_calendar.setVisibility(View.GONE);
                        }
                        tv_fan_youhui_price.setText(BSprice);
                        yao_dz_order_fill_tv_youhui.setText("");
                        if(!"0".equals(discount)){
                            discount = "0";
                            dzgj_youhui.setText("");
                        }

                        // Set last, after the price texts, and sent as the mode in submit.
                        monthly = "1";
                        break;

                    default:
                        break;
                }
            }
        });
        cb_is_get_back.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Round trip uses BSprice in monthly mode, or DSprice times the picked days, e.g.
                // "18" with 3 days gives "54.0"; one-way does the same with Bprice or Dprice.
                if (isChecked) {
                    roundtrip = "1";
                    if (rb_bao.isChecked()) {
                        tv_order_all_price.setText(BSprice);
                    } else {
                        tv_order_all_price.setText(""
                                + Float.parseFloat(DSprice) * mylist.size());
                    }
                } else {
                    roundtrip = "0";
                    if (rb_bao.isChecked()) {
                        tv_order_all_price.setText(Bprice);
                    } else {
                        tv_order_all_price.setText(""
                                + Float.parseFloat(Dprice) * mylist.size());
                    }
                }
            }
        });
    }

    /**
     * Called once after the reply, so the base prices are known.
     */
    protected void setView() {
        tv_dan_price.setText(Dprice);
        tv_bao_price.setText(Bprice);
        // Neither mode starts selected; the user's choice triggers the radioGroup listener that
        // fills the totals.
        rb_bao.setChecked(false);
        rb_dan.setChecked(false);
        // E.g. Bprice "200" shows "400.0" next to BSprice.
        tv_fan_all_price.setText("" + Float.parseFloat(Bprice) * 2);
        tv_fan_youhui_price.setText(BSprice);
    }

    /**
     * 获取班次数据
     */
    private void getorderlinelist() {
        // Every parameter is appended to StringUrl.orderlinelist as a GET query string.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", version);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("l_id", L_id);
        params.put("cityID", cityShortName);
        FinalHttp fh = new FinalHttp();
        fh.get(StringUrl.orderlinelist + "?" + params.toString(),
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        // The response is read only when it is non-empty; an empty one fails the
                        // load. Each key is read with AnalyJson.getStringResult on the raw text.
                        if (!"".equals(t.toString()) && t != null) {
                            // Each value is read from the raw reply text by key; "monthly" and
                            // "daily" are flags compared with "0" and "1".
                            momthly = AnalyJson.getStringResult(t.toString(),
                                    "monthly");
                            daily = AnalyJson.getStringResult(t.toString(),
                                    "daily");
                            if (momthly.equals("0")) { // 包月为空
                                rb_bao.setVisibility(View.GONE);
                                dong_dz_order_fill_rb_bao_layout.setVisibility(View.GONE);
                            } else { // 包月不为空
                                dong_dz_order_fill_rb_bao_layout.setVisibility(View.VISIBLE);
                                // Each "somedatenext" entry becomes a DateInfo in baoYueList; on a
                                // JSONException it is logged and the partly filled entry is still
                                // added.
                                List<JSONObject> listsNext = AnalyJson
                                        .getJsonList(t.toString(), "somedatenext");
                                for (int i = 0; i < listsNext.size(); i++) {
                                    DateInfo entity = new DateInfo();
                                    JSONObject dayJson = listsNext.get(i);
                                    // Reassigned on every pass; it ends equal to the number of
                                    // entries.
                                    monthlyAllDays = listsNext.size();
                                    try {

                                        // Each pass overwrites nextMonth and L_idNext, so the last
                                        // entry's values are kept.
                                        nextMonth = dayJson.getString("someday_m"); // 下月时间
                                        entity.setYear(Integer.parseInt(dayJson
                                                .getString("someday_y")));
                                        entity.setMonth(Integer.parseInt(dayJson
                                                .getString("someday_m")));
                                        entity.setDate(Integer.parseInt(dayJson
                                                .getString("someday_d")));

                                        L_idNext = dayJson.getString("L_id");
                                        // Day strings are appended as returned, with no separator.
                                        monthNextStr += dayJson.getString("someday_d");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    baoYueList.add(entity);
                                }
                                // E.g. nextMonth "5" and 22 entries show "(5月当月22个工作日)".
                                dz_order_fill_bao_date.setText("(" + nextMonth
                                        + "月当月" + monthlyAllDays + "个工作日" + ")");
                            }
                            if (daily.equals("0")) { // 单日期为空
                                rb_dan.setVisibility(View.GONE);
                                dong_dz_order_fill_rb_dan_layout.setVisibility(View.GONE);
                            } else { // 单日期不为空
                                dong_dz_order_fill_rb_dan_layout.setVisibility(View.VISIBLE);
                                // Each "somedate" entry becomes a DateInfo in getlist, the source
                                // of the single-day calendar.
                                List<JSONObject> lists = AnalyJson
                                        .getJsonList(t.toString(), "somedate");
                                for (int i = 0; i < lists.size(); i++) {
                                    DateInfo entity = new DateInfo();
                                    JSONObject dayJson = lists.get(i);
                                    try {
                                        entity.setYear(Integer.parseInt(dayJson
                                                .getString("someday_y")));
                                        entity.setMonth(Integer.parseInt(dayJson
                                                .getString("someday_m")));
                                        entity.setDate(Integer.parseInt(dayJson
                                                .getString("someday_d")));
                                        // Raw day text appended with no separator.
                                        monthstr += dayJson.getString("someday_d");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    getlist.add(entity);
                                }
                                dong_dz_order_fill_rb_dan_layout.setVisibility(View.VISIBLE);
                            }

                            // Return flags for both modes, read by the radioGroup listener.
                            monthly_isret = AnalyJson.getStringResult(t.toString(),
                                    "monthly_isret");
                            daily_isret = AnalyJson.getStringResult(t.toString(),
                                    "daily_isret");
                            // 线路信息
                            List<JSONObject> msgList = AnalyJson.getJsonList(
                                    t.toString(), "lineinformation");
                            // Only the first "lineinformation" entry supplies the times and
                            // prices; a reply without one fails the load.
                            if (msgList.isEmpty()) {
                                // Calling onFailure here dismisses the dialog, shows a toast and
                                // closes the screen.
                                onFailure(null, 0, "");
                                return;
                            }
                            // If any key is missing, the JSONException is logged and the later
                            // fields keep their earlier values.
                            JSONObject msgJson = msgList.get(0);
                            try {
                                Deptime = msgJson.getString("Deptime");
                                BSprice = msgJson.getString("BSprice");
                                Bprice = msgJson.getString("Bprice");
                                returnDeptime = msgJson.getString("return_time");
                                returnTimeNext = msgJson.getString("return_timenext");
                                DSprice = msgJson.getString("DSprice");
                                Dprice = msgJson.getString("Dprice");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Hands the setup to mhandler; the fields set above must all be
                            // assigned before this call.
                            mhandler.sendEmptyMessage(1);
                        } else {
                            onFailure(null, 0, "");
                        }
                    }

                    /** Without the line data there is nothing to order: the screen says so and closes. */
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Without the line data there is nothing to order, so the dialog is
                        // dismissed and the screen closes.
                        super.onFailure(t, errorNo, strMsg);
                        if (progress != null) {
                            progress.dismiss();
                            progress = null;
                        }
                        ToastUtil.show(getApplicationContext(), "网络连接异常");
                        finish();
                    }
                });
    }

    private void initData() {
        // Today's year, month and day anchor page 500 and the initially flagged day.
        currentYear = TimeUtils.getCurrentYear();
        currentMonth = TimeUtils.getCurrentMonth();
        lastSelected = TimeUtils.getCurrentDay();
        String formatDate = TimeUtils.getFormatDate(currentYear, currentMonth);
        try {
            // mylist is still empty here; any exception closes the screen.
            list = TimeUtils
                    .initCalendar(formatDate, currentMonth, mylist);
        } catch (Exception e) {
            finish();
        }
    }

    private void initview() {
        // A new adapter; its pages are built on demand by initCalendarView.
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Page 500 is the current month; other positions are offset from it by
        // TimeUtils.getTimeByPosition.
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);

        // For a monthly-only line the title shows nextMonth and no page listener is set, so the
        // title stays fixed while paging.
        if (daily.equals("0") && momthly.equals("1")) {
            tv_month.setText(StringUtil.getChineseMonth(Integer.parseInt(nextMonth)));

        } else {
            tv_month.setText(StringUtil.getChineseMonth(currentMonth));
            // On each page change the year and month are derived from the position, and monthlist
            // is rebuilt from getlist so grid taps index the new month's cells.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    int year = TimeUtils.getTimeByPosition(position,
                            currentYear, currentMonth, "year");
                    int month = TimeUtils.getTimeByPosition(position,
                            currentYear, currentMonth, "month");
                    String formatDate = TimeUtils.getFormatDate(year, month);
                    try {
                        monthlist = TimeUtils.initCalendar(formatDate,
                                month, getlist);
                    } catch (Exception e) {
                        finish();
                    }
                    tv_month.setText(StringUtil.getChineseMonth(month));
                    tv_year.setText(year + "");
                    // Recorded after the title is updated.
                    currPager = position;

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // The year shown before any paging.
        tv_year.setText(currentYear + "");

    }

    /**
     * Called by MyPagerAdapter.instantiateItem for each page the pager needs, so it runs for
     * neighbouring positions as well as the visible one.
     */
    private GridView initCalendarView(int position) {
        int year = TimeUtils.getTimeByPosition(position, currentYear,
                currentMonth, "year");
        int month = TimeUtils.getTimeByPosition(position, currentYear,
                currentMonth, "month");
        String formatDate = TimeUtils.getFormatDate(year, month);
        try {
            // With no single days and the mode still "1", the page uses the monthly dates with
            // nextMonth as the base month; otherwise it uses getlist for the page's month.
            if (daily.equals("0") && monthly.equals("1")) {
                int m = TimeUtils.getTimeByPosition(position, currentYear, Integer.parseInt(nextMonth), "month");
                String f = TimeUtils.getFormatDate(year, m);
                list = TimeUtils.initCalendar(f, m, baoYueList);
            } else {
                list = TimeUtils
                        .initCalendar(formatDate, month, getlist);
            }
        } catch (Exception e) {
            // A failed calendar build closes the screen.
            finish();
        }
        gridView = new GridView(DzOrderFillActivity.this);

        adapter = new CalendarAdapter(DzOrderFillActivity.this, list);

        if (daily.equals("0") && monthly.equals("1")) {
            // The monthly-only page gets month + 1 and a non-clickable grid.
            adapter.setDate(year, month + 1);
            gridView.setClickable(false);
        } else {
            adapter.setDate(year, month);
        }
        // Only page 500 seeds currList and monthlist and flags lastSelected, so taps before any
        // page change index the current month.
        if (position == 500) {
            currList = list;
            monthlist = list;
            DataUtils.setDayFlag(list, lastSelected);

        }
        gridView.setAdapter(adapter);
        // The first built page ends the loading dialog started in init.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }

        // Seven columns; the transparent selector hides the default highlight.
        gridView.setNumColumns(7);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setGravity(Gravity.CENTER);
        // Works on mylist for every page, so picks from different months collect in the same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position here is the grid cell index, not the pager position. It indexes into
                // monthlist, the shown month.
                lastSelected = monthlist.get(position).getDate();
                DateInfo date = monthlist.get(position);
                // Only working days can be picked; a tap on a picked day removes it, and a tap on
                // a free day adds it only if it belongs to the shown month.
                if (date.isWork()) {
                    // contains and remove rely on DateInfo's equality.
                    if (mylist.contains(date)) {
                        mylist.remove(date);
                    } else {
                        if (date.isThisMonth()) {
                            mylist.add(date);
                        }
                    }
                    // The adapter is told the full selection so it can mark picked days.
                    adapter.setSelectedList(mylist);
                    adapter.notifyDataSetChanged();
                    // Totals change with the day count only in single-day mode.
                    if (rb_dan.isChecked()) {
                        setYouhui();
                    }

                } else {
                    // Non-working days show a no-departure toast and are not picked.
                    ToastUtil.show(DzOrderFillActivity.this,
                            "今天不发车！");
                }
            }
        });
        return gridView;
    }

    // 设置优惠
    protected void setYouhui() {
        // Recomputes the single-day totals from mylist and the current discount.
        monthly = "0";
        // With no days the totals multiply by zero, e.g. DSprice "18" gives "0.0", which onClick
        // treats as nothing selected.
        if (mylist.size() == 0) {
            tv_fan_all_price.setText("" + Float.parseFloat(Dprice) * 2);
            tv_fan_youhui_price.setText(DSprice);
            if (roundtrip.equals("1")) { // 有返程
                tv_order_all_price.setText(Float.parseFloat(DSprice) * mylist.size() + "");
            } else {
                tv_order_all_price.setText(Float.parseFloat(Dprice) * mylist.size() + "");
            }
        } else {
            // E.g. Dprice "10", DSprice "18" and 3 days show "60.0" doubled one-way and "54.0"
            // round trip.
            tv_fan_all_price.setText(("" + Float.parseFloat(Dprice) * 2
                    * mylist.size()));
            tv_fan_youhui_price.setText((""
                    + Float.parseFloat(DSprice) * mylist.size()));

            if (roundtrip.equals("1")) {
                // A discount not below the total is dropped: e.g. 3 × 18 = 54 against a discount
                // of "60" resets it to "0". In both branches the total shows the undiscounted
                // price; the discount is shown separately.
                if (mylist.size() * Float.parseFloat(DSprice) <= Float.parseFloat(discount)) {
                    ToastUtil.show(
                            getApplicationContext(),
                            "优惠券金额大于订单金额，暂不可用");
                    discount = "0";
                    dzgj_youhui.setText("¥" + discount);
                    tv_order_all_price
                            .setText(Float.parseFloat(DSprice)
                                    * mylist.size() + "");
                    yao_dz_order_fill_tv_youhui.setText("-" + " " + discount);
                } else {
                    dzgj_youhui.setText("¥" + discount);
                    tv_order_all_price.setText(
                            Float.parseFloat(DSprice)
                                    * mylist.size() + "");
                    yao_dz_order_fill_tv_youhui.setText("-" + " " + discount);
                }
            } else {
                // The same check for one-way, against Dprice times the day count.
                if (mylist.size() * Float.parseFloat(Dprice) <= Float.parseFloat(discount)) {
                    ToastUtil.show(
                            getApplicationContext(),
                            "优惠券金额大于订单金额，暂不可用");
                    discount = "0";
                    dzgj_youhui.setText("¥" + discount);
                    tv_order_all_price
                            .setText(Float.parseFloat(Dprice)
                                    * mylist.size() + "");
                    yao_dz_order_fill_tv_youhui.setText("-" + " " + discount);
                } else {
                    dzgj_youhui.setText("¥" + discount);
                    tv_order_all_price.setText(
                            Float.parseFloat(Dprice)
                                    * mylist.size() + "");
                    yao_dz_order_fill_tv_youhui.setText("-" + " " + discount);
                }
            }

        }
    }

    /**
     * 提交订单 GETPAYING
     */
    private void submit() {
        // Nothing is sent until the notice box is checked.
        if (dz_order_fill_check_xuzhi.isChecked()) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Parameters are appended to StringUrl.order_insert as a GET query string.
            params.put("meraccount", "123");
            params.put("method", "GETPAYING");
            params.put("v", version);
            params.put("refid", "123");
            params.put("secretkey", "123");
            params.put("timestamp", "585624");
            params.put("username", username);
            params.put("telephone", username);
            params.put("L_id2", "111");
            params.put("monthly", monthly);
            params.put("roundtrip", roundtrip);
            params.put("cityID", cityShortName); // 城市
            // Monthly orders send the "somedatenext" line id and day string; single-day orders
            // send L_id and the picked days.
            if (monthly.equals("1")) { // 包月
                params.put("L_id1", L_idNext);
                params.put("daystr", monthNextStr);
            } else { // 单日期
                // Cleared first so a repeated submit does not append to the last one's days.
                daystr.setLength(0);
                // Days go in tap order, two digits each: picking 15 then 3 gives "1503".
                for (int i = 0; i < mylist.size(); i++) {
                    int day = mylist.get(i).getDate();
                    if (day < 10) {
                        daystr.append("0" + day);
                    } else {
                        daystr.append(day);
                    }
                }
                params.put("L_id1", L_id);
                params.put("daystr", daystr.toString());
            }

            // Fixed values sent with every order.
            params.put("ofg", "T");
            params.put("truename", "0");
            params.put("IDcard", "0");
            params.put("vsid1", vsid1);
            params.put("vsid2", vsid2);
            params.put("cityshortname", cityShortName);
            // A discount reset to "0" (mode switched, or a coupon no longer covered by the days)
            // sends no coupon or card.
            params.put("discountID", "0".equals(discount) ? "empty" : discountID);
            params.put("cardID", "0".equals(discount) ? "empty" : cardID);
            // Fixed value sent with every order.
            params.put("it_b_pay", "15");
            params.put("cardTypeID", "0");
            // Logs the full request URL.
            Log.i("www", StringUrl.order_insert + "?" + params.toString());
            fh.get(StringUrl.order_insert + "?" + params.toString(),
                    new AjaxCallBack<Object>() {
                        @Override
                        public void onStart() {
                            // The dialog is created per request and dismissed in both onSuccess
                            // and onFailure.
                            progress = new MyCustomProgressDialog(
                                    DzOrderFillActivity.this);
                            progress.show();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            if (progress != null) {
                                progress.dismiss();
                                progress = null;
                            }
                            // An empty reply does nothing beyond dismissing the dialog.
                            if (!"".equals(t.toString()) && t != null) {
                                String orderID;
                                String price;

                                String returnValue = AnalyJson.getStringResult(
                                        t.toString(), "returnvalue");
                                // Days passed to PayActivity: the monthly date count, or the
                                // number of picked days.
                                int dayCount = 0;
                                if(monthly.equals("1")){
                                    dayCount = monthlyAllDays;
                                }else{
                                    dayCount = mylist.size();
                                }
                                // "0" means the order was created: the reply's "zje" becomes the
                                // price and "ddh" the order id passed to PayActivity.
                                if (returnValue.equals("0")) {
                                    price = AnalyJson.getStringResult(t.toString(),
                                            "zje");
                                    orderID = AnalyJson.getStringResult(t.toString(),
                                            "ddh");
                                    String paytype = AnalyJson.getStringResult(t.toString(), "paytype");
                                    Intent intent = new Intent(DzOrderFillActivity.this, PayActivity.class);
                                    intent.putExtra("icon", "dz");
                                    intent.putExtra("orderID", orderID);
                                    intent.putExtra("price", price);
                                    intent.putExtra("dzPlace", lineStart + " 至 " + lineEnd);
                                    intent.putExtra("dzDays", dayCount + "");
                                    intent.putExtra("paytype", paytype);
                                    startActivity(intent);

                                } else if (returnValue.equals("9001")) {
                                    ToastUtil.show(
                                            getApplicationContext(),
                                            "您有未付款的订单");
                                } else if (returnValue.equals("9005")) {
                                    ToastUtil.show(
                                            getApplicationContext(),
                                            "剩座不足");
                                }else if(returnValue.equals("9007")){
                                    ToastUtil.show(getApplicationContext(), "返程车次剩座不足");
                                }
                                else {
                                    ToastUtil.show(
                                            getApplicationContext(),
                                            "网络连接超时");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            // Request failure only shows a toast; the screen stays open for
                            // another try.
                            super.onFailure(t, errorNo, strMsg);
                            if (progress != null) {
                                progress.dismiss();
                                progress = null;
                            }
                            ToastUtil.show(getApplicationContext(),
                                    "订单提交失败");
                        }
                    });
        } else {
            ToastUtil.show(getApplicationContext(),
                    "请阅读并同意《定制公交购票须知》");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 15 is the request code onClick uses for the discount screen; only result code 24 carries
        // a choice.
        if (requestCode == 15 && resultCode == 24) {
            Map<String, String> map = (Map<String, String>) data
                    .getSerializableExtra("youhui");
            // An empty map leaves the current discount in place.
            if (!map.isEmpty()) {
                String cardType = map.get("cardTypeID");
                discount = map.get("discountParameter");
                // The base for the deduction is the displayed total, which must hold a number.
                float totalPrice = Float.parseFloat(tv_order_all_price.getText()
                        .toString());// 总价
                yao_dz_order_fill_tv_youhui.setVisibility(View.VISIBLE);
                // Type "0000" is a coupon: discount is an amount shown as "¥" and "-", e.g. "10"
                // gives "¥10" and "-10", and the card number goes to discountID.
                if (cardType.equals("0000")) {
                    float f = totalPrice - Float.parseFloat(discount);
                    dzgj_youhui.setText("¥" + discount);
                    yao_dz_order_fill_tv_youhui.setText("-" + discount);
                    discountID = map.get("discountcardno");
                    cardID = "empty";
                } else {
                    // Otherwise discount is a rate: "0.8" shows "8.0折", and a 54 total shows a
                    // deduction of about 10.8 from float arithmetic; the card number goes to
                    // cardID.
                    dzgj_youhui.setText(Float.parseFloat(discount) * 10 + "折");
                    yao_dz_order_fill_tv_youhui.setText("-"
                            + String.valueOf(totalPrice
                            - Float.parseFloat(discount) * totalPrice));
                    cardID = map.get("discountcardno");
                    discountID = "empty";
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reused or replaced per branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.dzgj_hbyh:// 去优惠界面
                String totalPrice = tv_order_all_price.getText().toString();
                // The discount screen opens only when a total has been shown. A total of 0 ("0", or
                // "0.0" with no day selected) is treated as nothing selected.
                if (totalPrice.isEmpty() || Float.parseFloat(totalPrice) == 0) {
                    ToastUtil.show(
                            getApplicationContext(),
                            "请先选择购买的天数");
                } else {
                    intent.setClass(DzOrderFillActivity.this,
                            TicketOrderYouhui.class);
                    intent.putExtra("username", username);
                    intent.putExtra("cityID", cityShortName);
                    intent.putExtra("cc", lineid);
                    intent.putExtra("ServiceTypeID", "01");
                    intent.putExtra("orderPrice", totalPrice);
                    intent.putExtra("type", "dzgj");
                    // Request code 15 is what onActivityResult matches.
                    startActivityForResult(intent, 15);
                }

                break;
            case R.id.dz_order_fill_lkxz:
                // Opens the notice screen with icon 2.
                intent = new Intent(DzOrderFillActivity.this, AllXzActivity.class);
                intent.putExtra("icon", 2);
                startActivity(intent);
                break;
            case R.id.dz_order_fill_tv_send:
                // submit checks the notice box itself.
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Set in initData; every position-to-month mapping starts from these.
     */
    private int currentYear;
    private int currentMonth;

    /**
     * Builds calendar pages lazily and tracks the visible one.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 1000 positions with the pager started at 500, so the user can page about 500 months
            // either way from the current month.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's retained range are removed from the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh GridView with the position as its id.
            GridView gv = initCalendarView(position);
            gv.setId(position);
            container.addView(gv);
            return gv;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // Keeps currentView and the adapter field on the visible page, so grid taps update
            // that page's adapter.
            currentView = (GridView) object;
            adapter = (CalendarAdapter) currentView.getAdapter();
        }
    }
}
