/*
 * Shows the signed-in user's orders in three lists behind a radio group, all filled from one GET
 * request. onCreate reads the user id and app version, shows a progress dialog, builds a Handler
 * and then calls getCar. The response callback sorts each order by its ordertype into ctLists,
 * cjyzLists or dzLists and posts message 1. On that message the handler binds adapters and click
 * listeners that open a detail screen with the order's ids and flags. The radio group only
 * switches which ListView is visible, and onRestart empties the lists and fetches again.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.CtOrderListAdapter;
import com.example.adapter.DzOrderListAdapter;
import com.example.model.OrderModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button, which init registers and onClick handles.
 */
public class MineOrderListActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.head_back, click = "btnClick")
    TextView tv_back;
    @ViewInject(id = R.id.head_text, click = "btnClick")
    TextView tv_title;

    @ViewInject(id = R.id.mine_order_rg, click = "btnClick")
    RadioGroup rg;
    @ViewInject(id = R.id.mine_order_list_car, click = "btnClick")
    ListView lv_car;
    @ViewInject(id = R.id.mine_order_list_dz, click = "btnClick")
    ListView lv_dz;
    @ViewInject(id = R.id.mine_order_list_cjyz, click = "btnClick")
    ListView lv_cjyz;
    /**
     * These stay null until the first message 1 arrives. cjyzAdapter uses the same adapter class
     * as dzAdapter, but over cjyzLists.
     */
    private CtOrderListAdapter ctAdapter;
    private DzOrderListAdapter dzAdapter;
    private DzOrderListAdapter cjyzAdapter;

    private Handler mHandler;
    /**
     * Shown once in onCreate and set to null after the first response, so later fetches from
     * onRestart run without a dialog.
     */
    private MyCustomProgressDialog progress;
    /**
     * getCar only appends to these lists, so onRestart clears them before it fetches again.
     * ctLists takes 长途车 orders, cjyzLists takes 旅游直通 orders, and dzLists takes every other type.
     */
    private ArrayList<OrderModel> dzLists = new ArrayList<OrderModel>();
    private ArrayList<OrderModel> ctLists = new ArrayList<OrderModel>();
    private ArrayList<OrderModel> cjyzLists = new ArrayList<OrderModel>();

    /**
     * Stays empty if no "userid" is stored, and the empty value is then sent as the username
     * parameter.
     */
    private String username = "";
    private Myshared myshared = null;
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_order);
        // init uses the injected views, so it has to come after setContentView.
        init();
        progress = MyCustomProgressDialog.createDialog(this);
        progress.show();
        // Built before getCar because the response callback posts to mHandler. Building it here in
        // onCreate ties it to the main thread, so handleMessage can touch the list views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Each message 1 creates new adapters over the same list objects and
                        // replaces the click listeners, so repeated messages rebind the views
                        // rather than adding more.
                        ctAdapter = new CtOrderListAdapter(MineOrderListActivity.this, ctLists);
                        lv_car.setAdapter(ctAdapter);

                        dzAdapter = new DzOrderListAdapter(MineOrderListActivity.this, dzLists);
                        lv_dz.setAdapter(dzAdapter);

                        cjyzAdapter = new DzOrderListAdapter(MineOrderListActivity.this, cjyzLists);
                        lv_cjyz.setAdapter(cjyzAdapter);

                        lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MineOrderListActivity.this, TicketDdxqActivity.class);
                                // position indexes ctLists directly. The list
                                // must not change between binding and the click, or the wrong
                                // order or an out-of-range index results.
                                intent.putExtra("orderID", ctLists.get(position).getOrderID());
                                // The order id is passed under "outOrderID" here, but the other
                                // two lists use "outsideorderid".
                                intent.putExtra("outOrderID", ctLists.get(position).getOutsideorderid());
                                intent.putExtra("fg", ctLists.get(position).getFg());
                                intent.putExtra("refundbuttonfg", ctLists.get(position).getRefundbuttonfg());
                                startActivity(intent);
                            }
                        });

                        lv_dz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // dzLists holds every type that is neither 长途车 nor 旅游直通, so this
                                // check sends 城际约租车 orders to CjyzDdxqActivity and all others to
                                // DzDdqrActivity. Both intents carry the same four extras.
                                if (dzLists.get(position).getOrderType().equals("城际约租车")) {
                                    Intent intent = new Intent(MineOrderListActivity.this, CjyzDdxqActivity.class);
                                    intent.putExtra("orderID", dzLists.get(position).getOrderID());
                                    intent.putExtra("outsideorderid", dzLists.get(position).getOutsideorderid());
                                    intent.putExtra("fg", dzLists.get(position).getFg());
                                    intent.putExtra("orderType", dzLists.get(position).getOrderType());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MineOrderListActivity.this, DzDdqrActivity.class);
                                    intent.putExtra("orderID", dzLists.get(position).getOrderID());
                                    intent.putExtra("outsideorderid", dzLists.get(position).getOutsideorderid());
                                    intent.putExtra("fg", dzLists.get(position).getFg());
                                    intent.putExtra("orderType", dzLists.get(position).getOrderType());
                                    startActivity(intent);
                                }

                            }
                        });

                        lv_cjyz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Opens LvDdxqActivity for the 旅游直通 orders held in cjyzLists, and
                                // also passes refundbuttonfg, as the car list does.
                                Intent intent = new Intent(MineOrderListActivity.this, LvDdxqActivity.class);
                                intent.putExtra("orderID", cjyzLists.get(position).getOrderID());
                                intent.putExtra("outsideorderid", cjyzLists.get(position).getOutsideorderid());
                                intent.putExtra("fg", cjyzLists.get(position).getFg());
                                intent.putExtra("orderType", cjyzLists.get(position).getOrderType());
                                intent.putExtra("refundbuttonfg", cjyzLists.get(position).getRefundbuttonfg());
                                startActivity(intent);
                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        };
        // Registered after the handler, but it does not depend on loaded data, because it only
        // changes visibility.
        setListener();
        getCar();
    }

    private void init() {
        tv_title.setText("我的订单");
        version = StringUtil.getCurentVersion(this);
        myshared = new Myshared(MineOrderListActivity.this);
        username = myshared.getString("userid", "");
        tv_back.setOnClickListener(this);
    }

    private void setListener() {
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id falls through the switch and leaves visibility unchanged.
                switch (checkedId) {
                    case R.id.mine_order_rb_car:
                        lv_car.setVisibility(View.VISIBLE);
                        lv_dz.setVisibility(View.GONE);
                        lv_cjyz.setVisibility(View.GONE);
                        break;
                    case R.id.mine_order_rb_dz:
                        lv_car.setVisibility(View.GONE);
                        lv_dz.setVisibility(View.VISIBLE);
                        lv_cjyz.setVisibility(View.GONE);
                        break;
                    case R.id.mine_order_rb_cjyz:
                        lv_car.setVisibility(View.GONE);
                        lv_dz.setVisibility(View.GONE);
                        lv_cjyz.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without clearing, getCar would append the same orders again. The adapters are notified
        // so the visible rows match the now-empty lists until the new response rebinds them.
        dzLists.clear();
        ctLists.clear();
        cjyzLists.clear();
        // adapters exist only after the first non-empty order list was loaded
        if (cjyzAdapter != null) {
            cjyzAdapter.notifyDataSetChanged();
        }
        if (dzAdapter != null) {
            dzAdapter.notifyDataSetChanged();
        }
        if (ctAdapter != null) {
            ctAdapter.notifyDataSetChanged();
        }
        // progress is already null here, so this fetch shows no dialog and its callbacks skip the
        // dismiss.
        getCar();
    }

    private void getCar() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Fixed values are sent as query fields along with the app version and the stored user id.
        params.put("meraccount", "123");
        params.put("method", "GET");
        params.put("v", version);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("timestamp", "585624");
        params.put("username", username);
        // The parameters are appended to the URL as a query string, because this is a GET request.
        fh.get(StringUrl.TicketOrderBuy + "?" + params.toString(), new AjaxCallBack<Object>() {
            // On failure the lists stay as they were; the progress dialog is closed and the error
            // shown.
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                ToastUtil.show(MineOrderListActivity.this, "网络连接异常");
            }

            public void onSuccess(Object t) {
                String value = AnalyJson.getStringResult(t.toString(), "returnvalue");
                // Orders are parsed only when returnvalue is "0". Any other value adds nothing,
                // posts no message and just closes the dialog below.
                if (value.equals("0")) {
                    List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "Jyxorder");
                    // With an empty "Jyxorder" array the loop does not run, so no message is
                    // posted and the lists get no adapters.
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            // JSONObject.get throws JSONException for a missing key, so an order
                            // that lacks any field read in its branch is skipped before it is
                            // added.
                            String orderType = list.get(i).get("ordertype").toString();
                            if (orderType.equals("长途车")) {
                                String fg = list.get(i).get("fg").toString();
                                String startname = list.get(i).get("startname").toString();
                                String endname = list.get(i).get("endname").toString();
                                String cc = list.get(i).get("cc").toString();
                                String fcsj = list.get(i).get("fcsj").toString();
                                String outsideorderid = list.get(i).get("outorderid").toString();
                                String refundbuttonfg = list.get(i).getString("refundbuttonfg");
                                // cfsj is the last six characters of fcsj: a 14-character fcsj
                                // gives characters 8 through 13. If fcsj is shorter than six
                                // characters, substring throws StringIndexOutOfBoundsException,
                                // which the JSONException catch does not handle.
                                String cfsj = fcsj.substring(fcsj.length() - 6, fcsj.length());
                                String orderid = list.get(i).get("orderid").toString();
                                OrderModel o = new OrderModel("", cc, fcsj, startname, endname, cfsj, "", "", "",
                                        fg, orderid, orderType, outsideorderid);
                                o.setRefundbuttonfg(refundbuttonfg);
                                ctLists.add(o);
                            } else if (orderType.equals("旅游直通")) {
                                String fg = list.get(i).get("fg").toString();
                                String startname = list.get(i).get("startname").toString();
                                String endname = list.get(i).get("endname").toString();
                                String cc = list.get(i).get("cc").toString();
                                String fcsj = list.get(i).get("fcsj").toString();
                                String outsideorderid = list.get(i).get("outorderid").toString();
                                String refundbuttonfg = list.get(i).getString("refundbuttonfg");
                                String orderid = list.get(i).get("orderid").toString();
                                // This branch gives the model the value under "outsideorderid",
                                // while the 长途车 branch uses "outorderid".
                                String outorderid = list.get(i).get("outsideorderid").toString();
                                // orderType is passed in the second slot, where the other branches
                                // pass cc, and an empty string goes where the 长途车 branch passes
                                // cfsj.
                                OrderModel o = new OrderModel("", orderType, fcsj, startname, endname, "", "", "", "", fg,
                                        orderid, orderType, outorderid);
                                o.setRefundbuttonfg(refundbuttonfg);
                                cjyzLists.add(o);
                            } else {
                                String fg = list.get(i).get("fg").toString();
                                String startname = list.get(i).get("startname").toString();
                                String endname = list.get(i).get("endname").toString();
                                String cc = list.get(i).get("cc").toString();
                                String outsideorderid = list.get(i).get("outsideorderid").toString();
                                String fcsj = list.get(i).get("fcsj").toString();
                                String orderid = list.get(i).get("orderid").toString();
                                // orderType also goes into the sixth slot, where the 长途车 branch
                                // passes cfsj. No refundbuttonfg is set for these orders.
                                OrderModel o = new OrderModel("", cc, fcsj, startname, endname, orderType, "", "", "",
                                        fg, orderid, orderType, outsideorderid);
                                Log.i("www", o.toString());
                                dzLists.add(o);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posted once per element, whether or not that element parsed, so the
                        // handler rebinds all three lists as many times as there are orders.
                        mHandler.sendEmptyMessage(1);
                    }

                }
                // The dialog is dismissed after any response and set to null. This keeps a later
                // call from dismissing it a second time.
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the back header id is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
        }

    }
}
