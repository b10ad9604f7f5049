/*
 * Builds the rows of a call-charge list from CDRListPojo items. Each getView call inflates a fresh
 * row and fills in the name and number. It shows the duration as a zero-padded
 * hours:minutes:seconds string and the amount, both styled small, dark gray and aligned to the
 * opposite edge. It also shows a contact photo, which openDisplayPhoto looks up in the contacts
 * provider by number. The constructor passes the same list to the superclass for the row count and
 * keeps it in pojos for getView.
 */
package com.selsafen.ui2.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.selsafen.ui2.pojo.CDRListPojo;

import java.util.ArrayList;

public class CDRAdapter extends ArrayAdapter<String>{
	public final Context context;
	public ArrayList<CDRListPojo> pojos;
	/**
	 * The list is raw-typed so it can go to an ArrayAdapter<String>; getView reads its items as
	 * CDRListPojo.
	 */
	public CDRAdapter(Context context, ArrayList pojos) {
		super(context, R.layout.activity_cdrlist, pojos);
		this.context = context;
		this.pojos = pojos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_cdrlist, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.name);
		TextView textView1 = (TextView) rowView.findViewById(R.id.number);
		ImageView logo = (ImageView)rowView.findViewById(R.id.contact_logo);
		TextView amount=(TextView)rowView.findViewById(R.id.call_amt);
		TextView tv_duration=(TextView)rowView.findViewById(R.id.call_sec);
		CDRListPojo cdrListPojo=pojos.get(position);
		textView1.setText(cdrListPojo.getNumber());
		textView.setText(cdrListPojo.getName());

		// The duration must be a whole number of seconds; a null or non-numeric value throws
		// NumberFormatException while the row is drawn.
		int duration=Integer.parseInt(cdrListPojo.getDuration());
		int h=duration/60;
		// Despite the names, min ends up holding whole hours and h (after the modulo below) the
		// minutes within the hour; for 3725 seconds: h=62, min=1, se=5, h=2, giving "01:02:05".
		int min= h/60;
		int se= duration%60;
		h=h%60;

		// %02d only sets a minimum width, so hours are not capped: 100 hours prints as "100:".
		Spannable word = new SpannableString(String.format("%02d", min)+":"+String.format("%02d", h)+":"+
				String.format("%02d", se));
		// Three spans across the whole text: opposite alignment, 70% size and dark gray; the
		// amount below gets the same styling.
		word.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new RelativeSizeSpan(0.7f), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_duration.setText(word);


		Spannable word2 = new SpannableString(cdrListPojo.getAmount());
		word2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word2.setSpan(new RelativeSizeSpan(0.7f), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word2.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		amount.setText(word2);
		// Runs a contacts query, and possibly an image decode, each time a row is drawn.
		logo.setImageBitmap( openDisplayPhoto(cdrListPojo.getNumber()));
		return rowView;
	}

	/**
	 * Looks up the contact photo for a number. Any failure, a missing or empty photo URI, or no
	 * matching contact gives the built-in unknown image. A null cursor would throw.
	 */
	public Bitmap openDisplayPhoto(String phoneNumber) {
		ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
		// Uri.encode escapes characters such as '+' or '#' so the number forms a single path
		// segment of the filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.Contacts.PHOTO_URI}, null, null, null);
		if (cursor.moveToFirst()) {
			// The projection asked for Contacts.PHOTO_URI, and PhoneLookup.PHOTO_URI names the
			// same column; only the first matching contact is used.
			String uri1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
			// The cursor is closed before any image loading, and the else branch closes it too, so
			// neither path leaves it open.
			cursor.close();
			try {
				if(uri1!=null && !uri1.equals("")){
					return  MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(uri1));
				}
				else{
					return  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknown);
				}
			} catch (Exception e) {
				return  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknown);
			}
		} else {
			cursor.close();
			return  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknown);
		}
	}
}
