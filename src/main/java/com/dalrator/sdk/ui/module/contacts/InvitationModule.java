/*
 * Shows the device's phone contacts in a searchable list with a letter index and sends an
 * invitation text message to a tapped contact. init inflates the layout, registers a content
 * observer on phone data and starts a loader whose SortCursorLoader delivers a SortCursor to
 * ContactsCursorAdapter. The showTitle flag records which adapter the list holds: typing a filter
 * swaps in a FilterAdapter over mFilterList and hides the letter bar, and clearing the text
 * restores the cursor adapter and the bar. An item click reads the contact from the source that
 * showTitle points to, then a dialog confirms before sendSMS sends the message.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.contacts.SortCursor.SortEntry;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;

public class InvitationModule extends SpotliveModule {
	public InvitationModule(Context context) {
		super(context);
	}

	/**
	 * True while the cursor adapter is on the list, so click positions index the SortCursor; false
	 * while a filter is active, so positions index mFilterList.
	 */
	boolean showTitle = true;// 判断是否在过滤搜索
	private View ContactsView;// 最终被加到视图栈的视图
	private AlphabetScrollBar m_asb;// AlphabetScrollBar实例
	private ListView m_contactslist;// 数据显示部分
	private ContactsContentObserver ContactsCO;
	private TextView m_letterNotice;// 动态显示搜索字母
	private ContactsCursorAdapter m_contactsAdapter;//contactslist的adapter
	private EditText m_FilterEditText;
	private FilterAdapter m_FAdapter;
	private ArrayList<SortEntry> mFilterList = new ArrayList<SortEntry>();
	private String ChooseContactName;//选中的联系人名字
	private String ChooseContactNumber;//选中的联系人号码
	private String ChooseContactID;//选中的联系人id
	/**
	 * Created once with the module so the same callbacks serve every load of loader 0.
	 */
	private ContactsLoaderListener m_ContactsCallback = new ContactsLoaderListener();

	@SuppressLint("NewApi")
	private void init() {
		ContactsView = View.inflate(context, ResourceIndex.getResourceId("R.layout.contacts_invitation"), null);//从xml布局文件把图形搞出来
		currentLayout.addView(ContactsView, params);//最外边的布局
		ContactsCO = new ContactsContentObserver(new Handler());//创建观察者
		// false means only notifications for this exact URI reach the observer, not those for its
		// descendants.
		context.getContentResolver().registerContentObserver(
				Phone.CONTENT_URI, false, ContactsCO);//给观察者注册信息源
		m_asb = (AlphabetScrollBar) findViewById(ContactsView,
				ResourceIndex.getResourceId("R.id.alphabetscrollbar"));
		m_asb.setOnTouchBarListener(new ScrollBarListener());//添加右边字母条的监听器
		m_letterNotice = (TextView) findViewById(ContactsView,
				ResourceIndex.getResourceId("R.id.pb_letter_notice"));
		m_asb.setTextView(m_letterNotice);//连接字母条和显示屏
		m_contactslist = (ListView) findViewById(ContactsView,ResourceIndex.getResourceId("R.id.pb_listvew"));
		// The adapter starts without a cursor; onLoadFinished supplies one through swapCursor.
		m_contactsAdapter = new ContactsCursorAdapter(context, null);//定制的联系人列表adapter
		if (m_contactsAdapter == null) {
			AyLog.d("InvitationModule", "new m_contactsAdapter => null");
		}
		m_contactslist.setAdapter(m_contactsAdapter);//让定制的adapter连接到列表上
		((Activity) context).getLoaderManager().initLoader(0,null,m_ContactsCallback);//启动联系人数据的加载
		m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A 50 ms vibration gives tap feedback before the contact is read.
				Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		        vib.vibrate(50);
				if(showTitle){//未搜索状态下的点击
					SortCursor cursor = (SortCursor) m_contactsAdapter.getCursor();//拿到adapter数据源
					ChooseContactName=cursor.getName(position);//拿到选中的联系人姓名
					ChooseContactNumber=cursor.getNumber(position);//拿到选中的联系人号码
					ChooseContactID=cursor.getID(position);//拿到选中的联系人id
				}
				else{
					ChooseContactName=mFilterList.get(position).mName;
					ChooseContactNumber=mFilterList.get(position).mNum;
					ChooseContactID=mFilterList.get(position).mID;
				}
				// The message is shown first, and the text is sent only when the user confirms in
				// afterClick, using the number captured above.
				AyDialog.showSimpleMsg(context,"净衣坊,足不出户,轻松洗衣！提供线下取件干洗服务！APP下载:http://app.example/zapp/APP_ID",new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						sendSMS(ChooseContactNumber, "净衣坊,足不出户,轻松洗衣！提供线下取件干洗服务！APP下载:http://app.example/zapp/APP_ID");
                    }
	            });
			}
		});
		m_FilterEditText = (EditText) findViewById(ContactsView,ResourceIndex.getResourceId("R.id.pb_search_edit"));//拿到过滤搜索框
		m_FilterEditText.addTextChangedListener(new TextWatcher() {//监听过滤搜索框的文字改变
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Whitespace-only text counts as empty and restores the full list. If the cursor
				// has not loaded yet, filtering is skipped and the mode does not change.
				if (!"".equals(arg0.toString().trim())) {
					SortCursor cursor = (SortCursor) m_contactsAdapter.getCursor();//拿到源
					if (cursor != null){
						mFilterList = cursor.FilterSearch(arg0.toString().trim());//拿到搜索框过滤出来的结果
						m_FAdapter = new FilterAdapter(context, mFilterList);
						m_contactslist.setAdapter(m_FAdapter);
						showTitle = false;
						m_asb.setVisibility(View.GONE);
					}
				} else {
					m_contactslist.setAdapter(m_contactsAdapter);
					m_asb.setVisibility(View.VISIBLE);
					showTitle = true;
				}
			}
		});
	}

	/**
	 * The sent PendingIntent targets an activity of the context's own class, and no delivery
	 * intent is passed; the toast appears right after the send call.
	 */
	private void sendSMS(String phoneNumber,String message) {
		  AyLog.d("短信邀请", "message-length ="+">"+message.length());
	        //获取短信管理器
	        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
	         PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context,
	                 context.getClass()), 0);
	         smsManager.sendTextMessage(phoneNumber, null, message, pi, null);
	         Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
	}
	
	@SuppressLint("NewApi")
	private class ContactsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

			Loader<Cursor> SortCursorL = null;//由SortCursor负责处理数据源
			// The loader is built on the activity on top of ActivityStack and queries phone data
			// with no projection, selection, arguments or sort order.
			SortCursorL = new SortCursorLoader(ActivityStack.peek(), Phone.CONTENT_URI,null, null, null, null);
			return SortCursorL;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
			if (m_contactsAdapter == null) {
				AyLog.d("InvitationModule", "m_contactsAdapter => null");
			} else if (arg1 == null) {
				AyLog.d("InvitationModule", "arg1 => null");
			} else {
				// After swapping in new data, an active filter is run again on the new cursor so
				// the results follow contact changes.
				m_contactsAdapter.swapCursor(arg1);
				SortCursor cursor = (SortCursor) m_contactsAdapter.getCursor();
				if (!showTitle){
					mFilterList = cursor.FilterSearch(m_FilterEditText
							.getText().toString().trim());
					m_FAdapter = new FilterAdapter(context, mFilterList);
					m_contactslist.setAdapter(m_FAdapter);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			// Drops the adapter's cursor when the loader resets, so the list holds no stale data.
			m_contactsAdapter.swapCursor(null);
		}
	}

	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
		@Override
		public void onTouch(String letter) {
			SortCursor cursor = (SortCursor) m_contactsAdapter.getCursor();
			if (cursor != null) {
				// binarySearch returns -1 when no contact starts with the letter; the list
				// position is then left unchanged.
				int pos = cursor.binarySearch(letter);
				if (pos != -1) {
					m_contactslist.setSelection(pos);
				}
			}
		}
	}

	/**
	 * Cursor适配器
	 */
	private class ContactsCursorAdapter extends CursorAdapter {
		public ContactsCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		/**
		 * Records the position passed to getView so bindView can tell whether it is filling the
		 * first row.
		 */
		int ItemPos = -1;
		//getView方法是集合数据从数据源到视图转换最重要的一个方法
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPos = position;
			return super.getView(ItemPos, convertView, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
				TextView contactName = (TextView) view
						.findViewById(ResourceIndex.getResourceId("R.id.contacts_name"));//姓名
				contactName.setText(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));
				contactName.setTextSize(AppHelper.defaultSpacing -1);
				TextView contactNumber = (TextView) view
						.findViewById(ResourceIndex.getResourceId("R.id.contacts_number"));//号码
				contactNumber.setText(cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER)));
				contactNumber.setTextSize(AppHelper.defaultSpacing -3);
				TextView letterTag = (TextView) view
						.findViewById(ResourceIndex.getResourceId("R.id.pb_item_LetterTag"));//首字母
				letterTag.setTextSize(AppHelper.defaultSpacing );
				// The group letter is the first character of the name's pinyin, upper-cased.
				String s = PinyinUtils.getPingYin(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME))).substring(0, 1)
						.toUpperCase();
				if (ItemPos == 0) {
					letterTag.setVisibility(View.VISIBLE);
					letterTag.setText(s);
				} else {
					// Steps the cursor back one row to compare letters: the tag is hidden when the
					// previous contact has the same letter, so a letter shows once per group.
					// Example: "Li" followed by "Liu" both give "L", so the second row hides its
					// tag.
					cursor.moveToPrevious();
					if (s.equals(PinyinUtils.getPingYin(
							cursor.getString(cursor
									.getColumnIndex(Contacts.DISPLAY_NAME)))
							.substring(0, 1).toUpperCase())) {
						letterTag.setVisibility(View.GONE);
					} else {
						letterTag.setVisibility(View.VISIBLE);
						letterTag.setText(s);
					}
				}
			}
		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			return View.inflate(arg0, ResourceIndex.getResourceId("R.layout.contacts_invitation_listitem"), null);
		}
	}	
	
	/**
	 * List adapter over filter results; every item id is 0, and each getView call inflates a new
	 * row and fills only name and number, leaving the letter tag untouched.
	 */
	class FilterAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<SortEntry> data;

		public FilterAdapter(Context context, ArrayList<SortEntry> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
				convertView = mInflater.inflate(ResourceIndex.getResourceId("R.layout.contacts_invitation_listitem"), null);
				TextView contactName = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.contacts_name"));
				contactName.setText(data.get(position).mName);
				TextView contactNumber = (TextView) convertView
						.findViewById(ResourceIndex.getResourceId("R.id.contacts_number"));
				contactNumber.setText(data.get(position).mNum);
			return convertView;
		}
	}

	/**
	 * Sets the title, then builds the screen and starts loading contacts.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("通讯录");
		init();
	}

}
