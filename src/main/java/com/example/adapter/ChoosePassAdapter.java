/*
 * Lists passengers with a checkbox each, keeping tick states in mChecked, a list of flags that
 * runs parallel to the passenger list. Ticking a passenger enables every passenger whose attend ID
 * equals its ID key, and unticking an adult disables them again, which changes which rows are
 * clickable. Each such change calls notifyDataSetChanged. The edit button opens EditPassenger with
 * extras chosen by index, and setIcon("h") hides all checkboxes.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description:选择乘客列表适配器
 */
public class ChoosePassAdapter extends BaseAdapter {

	private Context context;
	private List<PassengerModel> list;
	
	ListView ticketChoPasListView;
	
	public int dateFrom;
	
	/**跳转到编辑界面时决定传递内容的索引*/
	public int index;
	
	/**
	 * Compared with "h" in getView, so it must not be null, since equals is called on it.
	 */
	public String icon="";
	
	HashMap<Integer,View> map = new HashMap<Integer,View>();
	
	/**
	 * One flag per list position, filled with false for every passenger at construction; it is
	 * sized only then, so the passenger list must keep its length.
	 */
	public List<Boolean> mChecked;
	
	List<PassengerModel> checkedList;
	
	public ChoosePassAdapter(Context context, List<PassengerModel> list){
		this.context = context;
		this.list = list;
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}
	/**
	 * Pre-ticks each row whose passId equals that of any entry in checkedList, comparing every
	 * pair; if checkedList holds passId A and rows 0 and 3 both have A, both flags become true.
	 * checkedList and each passId in it must be non-null.
	 */
	public ChoosePassAdapter(Context context, List<PassengerModel> list, List<PassengerModel> checkedList){
		this.context = context;
		this.list = list;
		mChecked = new ArrayList<Boolean>();
		this.checkedList = checkedList;
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
		for (int i = 0; i < checkedList.size(); i++) {
			String passId = checkedList.get(i).getPassId();
			for (int j = 0; j < list.size(); j++) {
				if(passId.equals(list.get(j).getPassId())){
					mChecked.set(j,true);
				}
			}
		}
	}
	public ListView getTicketChoPasListView() {
		return ticketChoPasListView;
	}
	public void setTicketChoPasListView(ListView ticketChoPasListView) {
		this.ticketChoPasListView = ticketChoPasListView;
	}
	public int getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(int dateFrom) {
		this.dateFrom = dateFrom;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		
		final PassengerModel o = list.get(position);
		
		if(convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.choosepass_item, null);
			holder = new ViewHolder();
			holder.checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
			holder.textView1 = (TextView) view.findViewById(R.id.textView1);
			holder.passid = (TextView) view.findViewById(R.id.passid);
			holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);	
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		try{
			final int p = position;
			map.put(position, view);
			// Attached before setChecked below, so restoring the stored tick on a recycled row
			// fires this listener with this position and the stored value.
			holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Ticking sets blingIcon 1 on the passengers attached to this one, which turns
					// their rows white and clickable.
					if(isChecked){
						mChecked.set(p , isChecked);
						for (int i = 0; i < list.size(); i++) {
							if(o.getPassengerIDKey().equals(list.get(i).getAttendID())){
								list.get(i).setBlingIcon(1);
								notifyDataSetChanged();
							}
						}
					}else{
						mChecked.set(p , isChecked);
						for (int i = 0; i < list.size(); i++) {
							if(o.getPassengerIDKey().equals(list.get(i).getAttendID())){
								// Only an adult (type 1) disables its attached passengers on
								// untick; unticking any other type leaves them enabled.
								if(o.getType()==1){
									list.get(i).setBlingIcon(0);
									notifyDataSetChanged();
								}
							}
						}
					}
				}
			});
			
			//当icon为h时，取消所有checkbox显示(即取消选择人功能)
			if(icon.equals("h"))  
				holder.checkBox1.setVisibility(View.GONE);
				
			String passName = o.getPassName();
			String passId = o.getPassId();
			holder.checkBox1.setChecked(mChecked.get(position));
			// blingIcon 0 greys the row and makes its checkbox unclickable; a value other than 0
			// or 1 leaves the recycled row's previous look.
			if(o.getBlingIcon() == 0){
				view.setBackgroundResource(R.color.bg_gray);
				holder.textView1.setTextColor(Color.GRAY);
				holder.checkBox1.setClickable(false);
			}else if(o.getBlingIcon() == 1){
				view.setBackgroundResource(R.color.white);
				holder.textView1.setTextColor(Color.BLACK);
				holder.checkBox1.setClickable(true);
			}
			int passType = o.getType();
			switch(passType){
				case 1:
					holder.textView1.setText(passName + "(成人)");
					break;
				case 2:
					holder.textView1.setText(passName + "(儿童)");
					break;
				case 3:
					holder.textView1.setText(passName + "(免票儿童)");
					break;
				default:
					holder.textView1.setText(passName);
					break;
			}
			holder.passid.setText(passId);
			holder.imageView1.setOnClickListener(new EditListener(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}
	
	
	
	 private static class ViewHolder {
		 public CheckBox checkBox1;       //姓名前的CheckBox
		 public TextView textView1;       //乘客的姓名
		 public TextView passid;          //乘客的证件id
	     public ImageView imageView1;     //最右侧的编辑按钮
	 }
	
	 class EditListener implements View.OnClickListener{
	    	
		 private int position;

		 public EditListener(int position) {
			 super();
			 this.position = position;
		 }

		 @Override
		 public void onClick(View view) {
			 Intent intent = new Intent(context,EditPassenger.class);
			 // index 1 sends the passenger with icon "ticket", and index 2 sends it with icon "xc"
			 // and its city; any other index starts EditPassenger with no extras.
			 if(1 == index){
				 intent.putExtra("passitem", (Serializable)list.get(position));
				 intent.putExtra("icon", "ticket");
			 }else if(2 == index){
				 intent.putExtra("passitem", (Serializable)list.get(position));
				 intent.putExtra("icon", "xc");
				 intent.putExtra("city", list.get(position).getCity());
			 }
			 context.startActivity(intent);
		 }  
	    }
}
