/*
 * Builds the rows of a call-log list from CallLogPojo items, inflating a new row on every getView
 * call. The name line gets a "(count)" suffix unless the count is exactly "1". The number line
 * joins the contact number, a tab and the time, with only the time styled small, dark gray and
 * aligned to the opposite edge. The icon shows a received call when the type is "1" and a dialled
 * call for any other type.
 */
package com.selsafen.ui2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bismidialer.R;
import com.selsafen.ui2.pojo.CallLogPojo;

import java.util.ArrayList;

public class CallLogAdapter extends ArrayAdapter<String>{
	public final Context context;
	public ArrayList<CallLogPojo> pojos;
	/**
	 * The list is raw-typed so it can go to an ArrayAdapter<String>; getView reads its items as
	 * CallLogPojo.
	 */
	public CallLogAdapter(Context context, ArrayList pojos) {
		super(context, R.layout.activity_callloglist, pojos);
		this.context = context;
		this.pojos = pojos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_callloglist, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.name);
		TextView textView1 = (TextView) rowView.findViewById(R.id.number);
		ImageView logo = (ImageView)rowView.findViewById(R.id.logo);
		
		CallLogPojo callLogPojo=pojos.get(position);
		
		// A count of "1" shows the bare name, while "3" shows "Name(3)"; a null count throws
		// NullPointerException.
		if(callLogPojo.getNoOfTimes().equals("1")){
			textView.setText(callLogPojo.getContactName());
		}
		else{
			textView.setText(callLogPojo.getContactName()+"("+callLogPojo.getNoOfTimes()+")"); 
		}
			
		Spannable word2 = new SpannableString(callLogPojo.getTime());
		word2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word2.setSpan(new RelativeSizeSpan(0.7f), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word2.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// TextUtils.concat keeps the spans of word2, so the styling applies only to the time and
		// not to the number or the tab.
		textView1.setText(TextUtils.concat(callLogPojo.getContactNo(),"\t",word2));
		// Exact string match: only "1" selects the received icon, and every other value, including
		// the empty string, selects the dial icon.
		if(callLogPojo.getContactType().equals("1")){
			logo.setImageResource(R.drawable.received);
		}
		else{
			logo.setImageResource(R.drawable.dial);
		}
		return rowView;
	}
	
}
