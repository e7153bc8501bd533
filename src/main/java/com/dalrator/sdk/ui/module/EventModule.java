/*
 * Shows one event as a screen: title, subtitle, HTML description, a countdown line, a four-row
 * menu (details, sign-up form, location, call) and a favorite toggle in the title bar. setAndStart
 * inflates the layout and runs initMainUi, which builds the sign-up overlay, finds the views,
 * picks the transaction's first type "23" item and fills the menu; text values are applied through
 * the handler. updateList reloads the item, reads its start and end seconds from the item's
 * options JSON and resumes, which schedules a repeating task that adds one to currentTime and
 * redraws the countdown until the end time passes. Pausing stops the task, and the favorite icon
 * follows FavoriteTools lookups by transaction id.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.beans.EventTextAndColor;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FavoriteListener so FavoriteTools requests can call setFavorite back on this module
 * once a favorite change completes.
 */
public class EventModule extends SpotliveModule implements FavoriteListener {

    /**
     * Message codes for the handler: fill the text views, or redraw the countdown.
     */
    private static final int SET_CONTROLS_VALUE = 0;
    private static final int Update_Event_Time = 1;
    RelativeLayout_Login btn_ok;
    RelativeLayout_Login btn_cancle;
    TextView_Login txt_ok;
    TextView_Login txt_cancle;
    /**
     * Item looked up by transaction id and parent id; it is the object sent with a favorite add
     * request.
     */
    Item favoriteItem;
    /**
     * Red-coloured error text, built once in initMsgLayout and shown on the email field when the
     * address is rejected.
     */
    SpannableStringBuilder ssbuilder;
    ForegroundColorSpan fgcspan;
    int ecolor = Color.RED;
    TextView title, subtitle, description;
    LinearLayout msgLayout;
    EditText_Login editTextEmail;
    EditText_Login editTextMsg;
    TextView_Login textViewEmail;
    TextView_Login textViewMsg;
    /**
     * Timer and task are kept together because stopTimer needs both to cancel.
     */
    TimerManager synchroTimer;
    TimerTask timerTask;
    LocationManager locMan;
    /**
     * startTimer schedules only while this is false; updateList sets it true after resuming, and
     * stopTimer sets it back to false.
     */
    boolean isStarted = false;
    /**
     * Set by checkTime once the end time has passed, after which startTimer schedules nothing.
     */
    boolean eventIsOver = false;
    /**
     * All three are in seconds: start and end are parsed from the item options, currentTime comes
     * from the clock or the location fix and is then advanced by each timer tick.
     */
    long eventStartTime, eventEndTime, currentTime;
    TextView timingTxt;
    /**
     * Unit sizes in seconds (minute 60, hour 3600, day 86400) used by getTimingString to split a
     * duration.
     */
    int seconds = 1, minutes = 60, hour = 60 * minutes, day = hour * 24;
    /**
     * Takes a fix's time, shifts it by the device zone and DST offsets, and stores the result in
     * seconds in currentTime.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @SuppressWarnings("null")
        @Override
        public void onLocationChanged(Location location) {
            long timeResult = location.getTime();
            AyLog.d("", "onLocationChanged_time:" + timeResult + "   date:"
                    + new Date(timeResult));
            Calendar calendar = Calendar.getInstance();
            int rawOffset = calendar.get(Calendar.ZONE_OFFSET);
            int DSTOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.add(Calendar.MILLISECOND, -(rawOffset + DSTOffset));
            // 时区时间差
            timeResult = timeResult + rawOffset + DSTOffset;
            // Example: a fix at 1,000,000 ms with a one-hour offset (3,600,000 ms) gives 4,600
            // seconds.
            currentTime = timeResult / 1000;
        }
    };
    LinearLayout eventMainLayout, listViewLayout;
    /**
     * All text sizes in this screen derive from this value; subtitle and description use three
     * less.
     */
    int currentTextSize = AppHelper.defaultSpacing - 2;
    // one icon per row of the menu: details, sign-up, location, call
    int[] imgArray = new int[] {
	    ResourceIndex.getResourceId("R.drawable.shop_details_simple_desc"),
	    ResourceIndex.getResourceId("R.drawable.contacts_msg_img"),
	    ResourceIndex.getResourceId("R.drawable.order_details_address"),
	    ResourceIndex.getResourceId("R.drawable.contacts_phone_img") };
    /**
     * Row labels in the same order as imgArray; the last entry holds the phone number that tel()
     * dials.
     */
    List<String> nameArray = new ArrayList<String>();
    EventAdapter adapter;
    /**
     * Mirrors whether the transaction is in the favorites, and decides whether a click on the icon
     * deletes or adds.
     */
    boolean currentEventHasBeFavorite = false;
    /**
     * Blocks a second favorite request until setFavorite is called back and clears it.
     */
    boolean isFavoriting = false;

    /**
     * View updates come through this handler because the countdown is triggered from the timer
     * task rather than from a view callback.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case SET_CONTROLS_VALUE:
		// Uses the inherited item, which may be null; setControlsValue then leaves the views
		// unchanged.
		setControlsValue(item);
		break;
	    case Update_Event_Time:
		setEventTime();
		break;

	    default:
		break;
	    }
	    super.handleMessage(msg);
	}

    };

    public EventModule(Context context) {
	super(context);
    }

    /**
     * Queues the filling of title, subtitle and description instead of setting them inline.
     */
    private void sendSetControlsValueMsg() {
	Message msg = new Message();
	msg.what = SET_CONTROLS_VALUE;
	handler.sendMessage(msg);
    }

    /**
     * super runs first so transaction and the slide container exist before the event layout is
     * inflated into them and initMainUi reads the transaction.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
	super.setAndStart(transaction);
	showSlide();
	eventMainLayout = (LinearLayout) View.inflate(context,
		ResourceIndex.getResourceId("R.layout.event_layout"), null);
	hasSlideCurrentLayout.addView(eventMainLayout, params);
	slideViewModule = (SlideViewModule) eventMainLayout
		.findViewById(ResourceIndex.getResourceId("R.id.event_slide"));
	initMainUi();
    }

    /**
     * Order matters: the overlay and views must exist before setItem touches title_qrcode, and
     * item must be chosen before the menu names (phone row) and the text message are built; the
     * adapter is attached only once nameArray holds its four entries.
     */
    private void initMainUi() {
	initMsgLayout();
	findControls();
	setItem();
	editQrcodeToFavorite();
	setNameArrayList();
	sendSetControlsValueMsg();
	adapter = new EventAdapter();
	listView.setAdapter(adapter);
	// Sizes the list to the height of all its rows.
	MousekeTools.setListViewHeightBasedOnChildren(listView);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		if (AvoidDoubleClick.clickAble()) {
		    // Positions are shifted by one, so position 1 opens details and position 4 dials;
		    // position 0 falls to default and does nothing.
		    switch (position - 1) {
		    case 0:
			details();
			break;
		    case 1:
			toSignUp();
			break;
		    case 2:
			eventLocation();
			break;
		    case 3:
			tel();
			break;

		    default:
			break;
		    }
		}
	    }
	});
    }

    /**
     * Opens the next level with code "10026" for the current item; does nothing while no item is
     * set.
     */
    private void eventLocation() {
	if (item != null) {
	    displayNextLevel(item.getItemId(), item.getParentId(), "10026", "",
		    null);
	}
    }

    /**
     * Shows the sign-up overlay only if hidden, and disables the list so rows can't be tapped
     * behind it; hideMsgLayout and postMsg enable it again.
     */
    private void toSignUp() {
	if (msgLayout.getVisibility() == View.GONE) {
	    listView.setEnabled(false);
	    msgLayout.setVisibility(View.VISIBLE);
	    msgLayout.startAnimation(inFromLeftAnimation());
	}
    }

    /**
     * Puts the item's "url" option into AppHelper.emptyTag, sets the web view title from the
     * stored setting when one exists, then opens UI 10011.
     */
    private void details() {
	if (item != null) {
	    AppHelper.emptyTag = getUrl(item.getOptions());
	    VarSetting varSetting = MousekeTools.getAppSettingHandler()
		    .readSingleSettingWithKey("push_title_Name",
			    "push_title_Domain");
	    if (varSetting != null) {
		AnotherWebViewModule.webTitle = varSetting.getValue();
	    }
	    MousekeTools.displayNextUi(null, null, 10011, "", 0l,
		    SpotLiveEngine.userInfo, context);
	}
    }

    /**
     * Returns "" when options isn't valid JSON or has no "url" key.
     */
    private String getUrl(String options) {
	String result = "";
	try {
	    JSONObject dataObject = new JSONObject(options);
	    result = dataObject.getString("url");
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * Dials the last menu entry, which setNameArrayList fills with the item's phone or a single
     * space when no item exists.
     */
    private void tel() {
	String callNumber = nameArray.get(nameArray.size() - 1);
	if (callNumber.equals("")) {
	    callNumber = "";
	} else {
	    callNumber = callNumber;
	}
	AppHelper.dialNumber(callNumber, context);
    }

    /**
     * Rebuilt from scratch so repeated updateList calls don't add rows; it always ends with four
     * entries, matching imgArray, since getView indexes both by position.
     */
    private void setNameArrayList() {
	nameArray.clear();
	nameArray.add(getResources().getString(
		ResourceIndex.getResourceId("R.string.eventLookDetail")));
	nameArray.add(getResources().getString(
		ResourceIndex.getResourceId("R.string.eventJoin")));
	nameArray.add(getResources().getString(
		ResourceIndex.getResourceId("R.string.eventLocation")));
	if (item != null)
	    nameArray.add(MousekeTools.getPhone(item));
	else
	    nameArray.add(" ");
    }

    /**
     * Uses the first item of type "23"; with none, the slide layout and favorite icon are hidden
     * and item keeps whatever value it already had.
     */
    private void setItem() {
	List<Item> items = MousekeTools.getItemsFromType(
		transaction.getTransactionId(), "23", 0);
	if (items.size() > 0) {
	    item = items.get(0);
	    hasSlideCurrentLayout.setVisibility(View.VISIBLE);
	    title_qrcode.setVisibility(View.VISIBLE);
	} else {
	    hasSlideCurrentLayout.setVisibility(View.GONE);
	    title_qrcode.setVisibility(View.GONE);
	}
    }

    /**
     * Must follow setItem, since both getters read the current item.
     */
    private void initStartAndEndTime() {
	eventStartTime = getEventStartTime(item);
	eventEndTime = getEventEndTime(item);
    }

    /**
     * Reads "startTime" from the options JSON as a long; a null item, bad JSON, a missing key or
     * non-numeric text all give 0.
     */
    private long getEventStartTime(Item item) {
	String resultString = "";
	long result = 0;
	try {
	    JSONObject dataObject = new JSONObject(item.getOptions());
	    resultString = dataObject.getString("startTime");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (resultString.equals("")) {
	    result = 0;
	} else {
	    try {
		result = Long.parseLong(resultString);
	    } catch (Exception e) {
	    }
	}
	return result;
    }

    /**
     * Same parsing as getEventStartTime, for the "endTime" key.
     */
    private long getEventEndTime(Item item) {
	String resultString = "";
	long result = 0;
	try {
	    JSONObject dataObject = new JSONObject(item.getOptions());
	    resultString = dataObject.getString("endTime");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (resultString.equals("")) {
	    result = 0;
	} else {
	    try {
		result = Long.parseLong(resultString);
	    } catch (Exception e) {
	    }
	}
	return result;
    }

    /**
     * Wall-clock seconds, also stored in currentTime so the countdown restarts from the real time.
     */
    private long getCurrentTime() {
	long timeResult = 0;
	AyLog.d("", "timeResult:" + timeResult);
	currentTime = System.currentTimeMillis() / 1000;
	return currentTime;
    }

    /**
     * findControls hides the countdown view; the first update makes it visible.
     */
    private void setEventTime() {
	EventTextAndColor event = checkTime();
	timingTxt.setVisibility(View.VISIBLE);
	timingTxt.setText(event.getText());
	timingTxt.setTextColor(event.getColor());
    }

    /**
     * Three cases with start 1000 and end 2000: now 1500 gives remaining 500 in black, now 1997
     * gives remaining 3 in red (five seconds or less), now 2001 marks the event over in gray and
     * stops the timer, and now 998 gives "starts in" 2 in red. When now equals start, the "starts
     * in" branch runs with 0 left.
     */
    private EventTextAndColor checkTime() {
	EventTextAndColor textAndColor = new EventTextAndColor();
	String result = "";
	AyLog.d("", "" + currentTime);
	textAndColor.setColor(Color.BLACK);
	if (currentTime > eventStartTime) {
	    if (currentTime <= eventEndTime) {
		result = getResources().getString(
			ResourceIndex.getResourceId("R.string.event_shengxia"))
			+ getTimingString(eventEndTime - currentTime);
		if (eventEndTime - currentTime <= 5) {
		    textAndColor.setColor(Color.RED);
		}
	    } else {
		eventIsOver = true;
		stopTimer();
		result = getResources().getString(
			ResourceIndex.getResourceId("R.string.event_over"));
		textAndColor.setColor(Color.GRAY);
	    }
	} else {
	    if (eventStartTime - currentTime <= 5) {
		textAndColor.setColor(Color.RED);
	    }
	    result = getResources().getString(
		    ResourceIndex.getResourceId("R.string.event_start"))
		    + getTimingString(eventStartTime - currentTime);
	}
	textAndColor.setText(result);
	return textAndColor;
    }

    /**
     * Callers pass only non-negative spans. Example: 90061 seconds gives 1 day, then 3661
     * remainder for 01 hours, 90061 mod 3600 is 61 for 01 minutes, and 90061 mod 60 is 1 second,
     * so "1" + day label + "01:01:01"; days are not zero-padded.
     */
    private String getTimingString(long startTime) {
	// days
	String result = "" + (int) (startTime / (day));
	// hours
	int h = (int) (startTime % (day) / (hour));
	String hString = "";
	if (h < 10) {
	    hString = "0" + h;
	} else {
	    hString = "" + h;
	}
	// minutes
	int t = (int) (startTime % (hour) / minutes);
	String tString = "";
	if (t < 10) {
	    tString = "0" + t;
	} else {
	    tString = "" + t;
	}
	// seconds
	int s = (int) (startTime % (minutes));
	String sString = "";
	if (s < 10) {
	    sString = "0" + s;
	} else {
	    sString = "" + s;
	}

	return result
		+ getResources()
			.getString(
				ResourceIndex
					.getResourceId("R.string.ayevent_day"))
		+ hString + ":" + tString + ":" + sString;
    }

    /**
     * Schedules only while the event isn't over, isUpdate() holds and isStarted is false; the task
     * is scheduled with 0 and 1000.
     */
    public void startTimer() {
	if (!eventIsOver && isUpdate() && !isStarted) {
	    synchroTimer = new TimerManager();
	    timerTask = new TimerTask() {
		@Override
		public void run() {
		    sendUpdateEventTime();
		}
	    };
	    synchroTimer.scheduleRepeating(timerTask, 0, 1000);
	}
    }

    /**
     * Advances the stored time by one second per tick instead of re-reading the clock;
     * spotliveOnResume re-reads it.
     */
    private void sendUpdateEventTime() {
	currentTime += 1;
	Message msg = new Message();
	msg.what = Update_Event_Time;
	handler.sendMessage(msg);
    }

    /**
     * Does nothing before the first start; the timer reference is kept after cancelling.
     */
    public void stopTimer() {
	if (synchroTimer != null) {
	    TimerManager.cancelTimerTask(synchroTimer, timerTask);
	    isStarted = false;
	}
    }

    /**
     * Favorite request callback: releases the isFavoriting lock and sets icon and flag from the
     * current FavoriteTools lookup.
     */
    @Override
    public void setFavorite() {
	AyLog.d("EventModule", "执行setFavorite");
	isFavoriting = false;
	if (checkIsFavorite()) {
	    title_qrcode
		    .setImageResource(ResourceIndex
			    .getResourceId("R.drawable.favorite_success"));
	    currentEventHasBeFavorite = true;
	} else {
	    currentEventHasBeFavorite = false;
	    title_qrcode.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_icon"));
	}
    }

    @Override
    public void addSuccess() {

    }

    @Override
    public void cancelSuccess() {

    }

    /**
     * The delete path flips icon and flag at once, while the add path waits for the setFavorite
     * callback to update them; while needLoginFromLoginActivity returns true, the click goes no
     * further here.
     */
    private void editQrcodeToFavorite() {
	favoriteItem = MousekeTools.getItemFromItemId(
		transaction.getTransactionId(), transaction.getParentId());
	title_qrcode.setImageResource(ResourceIndex
		.getResourceId("R.drawable.favorite_icon"));
	title_qrcode.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    if (LoginUiActivity.needLoginFromLoginActivity(context)) {

		    } else {
			if (!isFavoriting) {
			    isFavoriting = true;
			    if (currentEventHasBeFavorite) {
				FavoriteTools
					.sendFavoriteDeleteRequest(
						FavoriteTools
							.getFavoriteItemFromItemId(transaction
								.getTransactionId()),
						context, EventModule.this, "event");
				currentEventHasBeFavorite = false;
				title_qrcode
					.setImageResource(ResourceIndex
						.getResourceId("R.drawable.favorite_icon"));
			    } else {
				FavoriteTools.sendFavoriteAddRequest(
					favoriteItem, context, 10012,
					EventModule.this, "event");
			    }
			}
		    }
		}
	    }
	});
    }

    /**
     * True when FavoriteTools holds a favorite for this transaction id.
     */
    private boolean checkIsFavorite() {
	if (FavoriteTools.getFavoriteItemFromItemId(transaction
		.getTransactionId()) != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * The list view is created here and added to its container, so this must run before initMainUi
     * sets the adapter.
     */
    private void findControls() {
	timingTxt = (TextView) eventMainLayout.findViewById(ResourceIndex
		.getResourceId("R.id.event_timing_txt"));
	timingTxt.setVisibility(View.GONE);
	timingTxt.setTextSize(currentTextSize);
	title = (TextView) eventMainLayout.findViewById(ResourceIndex
		.getResourceId("R.id.event_title_txt"));
	title.setTextSize(currentTextSize);
	subtitle = (TextView) eventMainLayout.findViewById(ResourceIndex
		.getResourceId("R.id.event_subtitle_txt"));
	subtitle.setTextSize(currentTextSize - 3);
	description = (TextView) eventMainLayout.findViewById(ResourceIndex
		.getResourceId("R.id.event_description_txt"));
	description.setTextSize(currentTextSize - 3);
	listViewLayout = (LinearLayout) eventMainLayout
		.findViewById(ResourceIndex.getResourceId("R.id.event_listview"));
	listView = new RefreshListView(context);
	listViewLayout.addView(listView, params);
    }

    private void setControlsValue(Item event) {
	if (event != null) {
	    title.setText(event.getTitle());
	    subtitle.setText(event.getSubtitle());
	    // The description is rendered as HTML, so tags in it become styled text.
	    description.setText(Html.fromHtml(event.getDescription()));
	}
    }

    /**
     * The overlay is added to this module itself and starts hidden; text and button versions of
     * cancel and ok behave the same.
     */
    private void initMsgLayout() {
	msgLayout = (LinearLayout) View.inflate(context, ResourceIndex
		.getResourceId("R.layout.contact_sendmsg_layout"), null);
	addView(msgLayout, params);
	msgLayout.setVisibility(View.GONE);
	textViewEmail = (TextView_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_email_txt"));
	textViewMsg = (TextView_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_msg_txt"));
	editTextEmail = (EditText_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_email_edit"));
	editTextMsg = (EditText_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_msg_edit"));

	this.btn_cancle = (RelativeLayout_Login) msgLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.contact_sendmsg_msg_btn_cancle"));
	btn_ok = (RelativeLayout_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_msg_btn_ok"));

	txt_cancle = (TextView_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_msg_txt_cancle"));
	txt_ok = (TextView_Login) msgLayout.findViewById(ResourceIndex
		.getResourceId("R.id.contact_sendmsg_msg_txt_ok"));

	fgcspan = new ForegroundColorSpan(ecolor);
	String ss_message = context.getResources().getString(
		ResourceIndex.getResourceId("R.string.email_is_correct"));
	ssbuilder = new SpannableStringBuilder(ss_message);
	// The red span covers the whole message.
	ssbuilder.setSpan(fgcspan, 0, ss_message.length(), 0);
	txt_cancle.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		hideMsgLayout();
		MousekeTools.hideSoftInputWindow(context);
	    }
	});
	btn_cancle.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		hideMsgLayout();
		MousekeTools.hideSoftInputWindow(context);
	    }
	});
	txt_ok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		postMsg();
		MousekeTools.hideSoftInputWindow(context);
	    }
	});
	btn_ok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		postMsg();
		MousekeTools.hideSoftInputWindow(context);
	    }
	});

    }

    /**
     * Slides the overlay out to the left, hides it and re-enables the list, only when visible and
     * the click guard allows.
     */
    private void hideMsgLayout() {
	if (AvoidDoubleClick.clickAble()) {
	    if (msgLayout.getVisibility() == View.VISIBLE) {
		msgLayout.startAnimation(outToLeftAnimation());
		msgLayout.setVisibility(View.GONE);
		listView.setEnabled(true);
	    }
	}
    }

    /**
     * An empty email is accepted, a non-empty invalid one shows the red error, an empty message
     * shows a toast; otherwise an array [{formname:"message", data:{item_id, email, message,
     * origin:""}}] is saved, sent, the fields are cleared and the overlay slides out to the right.
     */
    private void postMsg() {
	if (AvoidDoubleClick.clickAble()) {
	    String text = editTextMsg.getText().toString();
	    if (!editTextEmail.getText().toString().trim().equals("")
		    && !EmailAddressIslegal.isEmail(editTextEmail.getText()
			    .toString())) {
		editTextEmail.setError(ssbuilder);
	    } else {
		if (text.trim().equals("")) {
		    Toast.makeText(context,
			    ResourceIndex.getResourceId("R.string.message_is_not_empty"),
			    Toast.LENGTH_SHORT).show();
		} else {
		    JSONObject dataObject = new JSONObject();
		    JSONObject jsonObject = new JSONObject();
		    JSONArray jsonArray = new JSONArray();
		    try {
			// Takes item_id from the first type "23" item again instead of the stored item.
			List<Item> items = MousekeTools.getItemsFromType(
				transaction.getTransactionId(),
				"23", 0);
			dataObject
				.put("item_id", items.get(0).getItemId());
			dataObject.put("email", editTextEmail.getText()
				.toString());
			dataObject.put("message", editTextMsg.getText()
				.toString());
			dataObject.put("origin", "");
			jsonObject.put("formname", "message");
			jsonObject.put("data", dataObject);
			jsonArray.put(jsonObject);
			AyLog.d("Message", jsonArray.toString());
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		    String msgString = MousekeTools.saveJson(
			    jsonArray.toString(), 1);
		    MousekeTools.sendToServer(msgString);
		    editTextEmail.setText("");
		    editTextMsg.setText("");
		    if (msgLayout.getVisibility() == View.VISIBLE) {
			msgLayout.startAnimation(outToRightAnimation());
			msgLayout.setVisibility(View.GONE);
			listView.setEnabled(true);
		    }
		}
	    }
	}
    }

    /**
     * Each animation moves the overlay by one full parent width in 200 duration units,
     * accelerating; this one starts one width to the left and ends in place.
     */
    protected Animation inFromLeftAnimation() {
	Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
	inFromLeft.setDuration(200);
	inFromLeft.setInterpolator(new AccelerateInterpolator());
	return inFromLeft;
    }

    protected Animation outToLeftAnimation() {
	Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, -1.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
	outtoLeft.setDuration(200);
	outtoLeft.setInterpolator(new AccelerateInterpolator());
	return outtoLeft;
    }

    protected Animation outToRightAnimation() {
	Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 1.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f);
	outtoRight.setDuration(200);
	outtoRight.setInterpolator(new AccelerateInterpolator());
	return outtoRight;
    }

    /**
     * Four rows, one per imgArray entry; getItem returns 0 because rows are identified only by
     * position.
     */
    private class EventAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return imgArray.length;
	}

	@Override
	public Object getItem(int position) {
	    return 0;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // New rows are inflated once and their ViewHolder stored as a tag; reused rows take the
	    // holder from the tag and only get new text and images.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
			ResourceIndex.getResourceId("R.layout.pomenu_item"),
			null);
		convertView.setBackgroundResource(ResourceIndex
			.getResourceId("R.drawable.listview_bg_item"));
		convertView.setTag(holder);

		holder.groupItem = (TextView) convertView
			.findViewById(ResourceIndex
				.getResourceId("R.id.popmenu_item_txt"));
		holder.groupItem.setTextColor(Color.BLACK);
		holder.img = (ImageView) convertView.findViewById(ResourceIndex
			.getResourceId("R.id.popmenu_item_img"));
		holder.img_right = (ImageView) convertView
			.findViewById(ResourceIndex
				.getResourceId("R.id.popmenu_item_right_img"));
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    holder.groupItem.setText(nameArray.get(position));
	    holder.img.setImageBitmap(AppHelper.loadScaledRawBitmap(context,
		    imgArray[position], AppHelper.defaultScale));
	    holder.img_right.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.moreright"));
	    return convertView;
	}

	private final class ViewHolder {
	    TextView groupItem;
	    ImageView img;
	    ImageView img_right;
	}
    }

    /**
     * The timer is stopped before the base pause runs, so no ticks arrive while paused.
     */
    @Override
    public void spotliveOnPause() {
	stopTimer();
	super.spotliveOnPause();
    }

    /**
     * Re-syncs the favorite icon, resets currentTime from the clock so time passed while paused is
     * counted, then starts the timer if isUpdate() holds.
     */
    @Override
    public void spotliveOnResume() {
	if (checkIsFavorite()) {
	    title_qrcode.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_success"));
	    currentEventHasBeFavorite = true;
	} else {
	    currentEventHasBeFavorite = false;
	    title_qrcode.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_icon"));
	}
	currentTime = getCurrentTime();
	if (isUpdate()) {
	    startTimer();
	}
	super.spotliveOnResume();
    }

    /**
     * After the base class runs, registers this module's views in allViewsInLayout.
     */
    @Override
    public void clearChildMemery() {
	super.clearChildMemery();
	allViewsInLayout.add(textViewEmail);
	allViewsInLayout.add(textViewMsg);
	allViewsInLayout.add(editTextEmail);
	allViewsInLayout.add(editTextMsg);
	allViewsInLayout.add(btn_cancle);
	allViewsInLayout.add(btn_ok);
	allViewsInLayout.add(txt_cancle);
	allViewsInLayout.add(txt_ok);
	allViewsInLayout.add(msgLayout);
	allViewsInLayout.add(eventMainLayout);
	allViewsInLayout.add(listViewLayout);
	allViewsInLayout.add(timingTxt);
	allViewsInLayout.add(title);
	allViewsInLayout.add(subtitle);
	allViewsInLayout.add(description);
    }

    /**
     * setItem runs before the times are read, and spotliveOnResume may start the timer before
     * isStarted is set true; the menu, adapter and text are refreshed last from the new item.
     */
    @Override
    public void updateList() {
	super.updateList();
	setItem();
	initStartAndEndTime();
	spotliveOnResume();
	isStarted = true;
	setNameArrayList();
	adapter.notifyDataSetChanged();
	sendSetControlsValueMsg();
    }
}
