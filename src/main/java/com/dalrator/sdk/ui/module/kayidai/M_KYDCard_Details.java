/*
 * Edits one credit card's details and records a repayment and a spend for a chosen bill month.
 * setAndStart reads the card passed in through the Transmit JSON (or uses a blank one), inflates
 * the form, attaches listeners and fills the fields. Each watched edit copies the form into
 * kyd_card_current and the single pending OperationRecord. updateChildUiByHandler reruns logic()
 * to show the amount owed and the remaining credit. Confirming runs checkOver, which validates the
 * form and merges the card into cardList; sendCollections then uploads the whole list, saves it
 * locally and posts a push JSON.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.CollectionOperator.CollectionResultListener;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_KYDCard_Details extends SpotliveModule {

	/**
	 * JSON key under which the card arrives in the Transmit string; initKYDCard reads it.
	 */
	public final static String key_KYD_Card = "key_KYD_Card";
	/**
	 * Picker codes stored in operation so the shared result callbacks know which field gets the
	 * chosen value.
	 */
	private final static int op_huankuan_date = 1;
	private final static int op_chuzhang_date = 2;
	private final static int op_choose_yuefen = 3;
	private int operation = op_huankuan_date;

	TextView choose_yue;
	TextView needHuan;
	TextView sheng_edu;
	/**
	 * A chosen ActionSheet index is used directly as the position in this array, so index 0 gives
	 * the first month.
	 */
	String[] yuefenArray = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	/**
	 * Thirty-one entries, indexed the same way as yuefenArray by onOtherButtonClick.
	 */
	String[] chuzhangArray = { "每月1日", "每月2日", "每月3日", "每月4日", "每月5日", "每月6日", "每月7日", "每月8日", "每月9日", "每月10日", "每月11日",
			"每月12日", "每月13日", "每月14日", "每月15日", "每月16日", "每月17日", "每月18日", "每月19日", "每月20日", "每月21日", "每月22日", "每月23日",
			"每月24日", "每月25日", "每月26日", "每月27日", "每月28日", "每月29日", "每月30日", "每月31日" };

	private EditText kahao;
	private EditText yinhang;
	private EditText xingming;
	private EditText edu_total;
	private EditText yinghuan;
	private EditText yihuan;
	private EditText yichu;
	private TextView chuzhangDate;
	private TextView huankuanDate;
	private TextView jilu;
	private AyButton ok;

	/**
	 * Loads the locally saved card list before any view exists; the pending record and the edited
	 * card start empty.
	 */
	public M_KYDCard_Details(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		cardList = KYD_Card.getCardListFromLocal(context);
		record = new OperationRecord();
		kyd_card_current = new KYD_Card();
	}

	/**
	 * Card built from the form; checkOver and logic() both write into it, and it is what gets
	 * stored in cardList.
	 */
	private KYD_Card kyd_card_current;
	/**
	 * One record object is reused for every edit, so containsRecord stops it from being added to a
	 * card twice.
	 */
	private OperationRecord record;
	/**
	 * Passed to both creatKYDCardCollection and sendRequest as the operation name.
	 */
	private String currentOperation = "write";

	private CollectionOperator operator;

	/**
	 * Full card list; every save uploads all of it, not only the edited card.
	 */
	private List<KYD_Card> cardList;
	private ShunfengcheCollection cardCollection;
	private ShunfengcheCollection kydCollection;

	/**
	 * These keep their values between logic() calls, which is how an empty or unparsable field
	 * keeps its previous amount.
	 */
	private double money_edu_total = 0.00;
	private double money_need_pay_total = 0.00;
	private double money_has_pay = 0.00;
	private double money_has_chu = 0.00;
	private double money_will_pay = 0.00;
	private double money_will_chu = 0.00;
	private double money_need_pay = 0.00;
	private double money_sheng_edu = 0.00;

	/**
	 * Recomputes the amount owed and the remaining credit from the form fields and the given
	 * card's stored records, then copies the results into kyd_card_current. An empty field keeps
	 * the previous value of its money field instead of resetting it to 0. A non-numeric entry
	 * also keeps the previous value.
	 */
	private void logic(KYD_Card kydCard) {

		String edu_total_str = edu_total.getText().toString();
		if (!TextUtils.isEmpty(edu_total_str)) {
			money_edu_total = parseAmount(edu_total_str, money_edu_total);
		}
		String yinghuan_str = yinghuan.getText().toString();
		if (!TextUtils.isEmpty(yinghuan_str)) {
			money_need_pay_total = parseAmount(yinghuan_str, money_need_pay_total);
		}

		// Amounts already paid and spent come from the stored records of the card passed in, not
		// from the form.
		money_has_pay = moneyHasPay(kydCard.operationRecords);
		money_has_chu = moneyHasChu(kydCard.operationRecords);

		String yihuain_str = yihuan.getText().toString();
		if (!TextUtils.isEmpty(yihuain_str)) {
			money_will_pay = parseAmount(yihuain_str, money_will_pay);
		}
		String yichu_str = yichu.getText().toString();
		if (!TextUtils.isEmpty(yichu_str)) {
			money_will_chu = parseAmount(yichu_str, money_will_chu);
		}

		// Example: balance 1000, recorded repayments 300 and a new repayment of 200 give 500 owed;
		// paying more than owed shows 0, not a negative.
		money_need_pay = money_need_pay_total - money_has_pay - money_will_pay;

		if (money_need_pay < 0) {
			money_need_pay = 0;
		}
		needHuan.setText(String.valueOf(money_need_pay));

		// Example: limit 5000, balance 1000, recorded spend 200, new spend 100, recorded repayment
		// 300 and new repayment 200 give 5000-1000-200-100+300+200 = 4200.
		money_sheng_edu = money_edu_total - money_need_pay_total - money_has_chu - money_will_chu + money_has_pay + money_will_pay;

		// A negative result sets edu_enough to false and shows 0 instead.
		if (money_sheng_edu < 0) {
			edu_enough = false;
			money_sheng_edu = 0;
		} else {
			edu_enough = true;
		}
		sheng_edu.setText(String.valueOf(money_sheng_edu));

		// Writes the computed amounts back so the card saved later carries them.
		kyd_card_current.currentBalance = money_need_pay_total;
		kyd_card_current.stillNeedPayment = money_need_pay;
		kyd_card_current.remainingAmount = money_sheng_edu;
		kyd_card_current.creditLine = money_edu_total;

	}

	/**
	 * Sums repaymentAmount over all records with DoubleOperationUtil.add, skipping nulls; a null
	 * or empty list gives 0.
	 */
	private double moneyHasPay(List<OperationRecord> records) {
		if (records == null || records.size() == 0)
			return 0.00;
		double money = 0.00;
		for (OperationRecord record : records) {
			if (record.repaymentAmount != null) {
				money = DoubleOperationUtil.add(money, record.repaymentAmount.doubleValue());
			}
		}
		return money;
	}

	/**
	 * Same sum as moneyHasPay, but over consumeAmount.
	 */
	private double moneyHasChu(List<OperationRecord> records) {
		if (records == null || records.size() == 0)
			return 0.00;
		double money = 0.00;
		for (OperationRecord record : records) {
			if (record.consumeAmount != null) {
				money = DoubleOperationUtil.add(money, record.consumeAmount.doubleValue());
			}
		}
		return money;
	}

	/**
	 * Returns fallback for an empty or non-numeric string; for example, "12a" gives fallback.
	 */
	private double parseAmount(String str, double fallback) {
		if (TextUtils.isEmpty(str)) {
			return fallback;
		}
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Compares by reference, so only the same object counts; a different record with equal amounts
	 * is not found.
	 */
	private boolean containsRecord(List<OperationRecord> records, OperationRecord target) {
		for (OperationRecord item : records) {
			if (item == target) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A blank card leaves the form untouched; the repayment and spend inputs are never filled from
	 * a card.
	 */
	private void updateUiByCard(KYD_Card kyd_card) {
		if (!kyd_card.isEmpty) {
			kahao.setText(kyd_card.bankCardNumber);
			yinhang.setText(kyd_card.bankName);
			xingming.setText(kyd_card.cardholderName);
			edu_total.setText(String.valueOf(kyd_card.creditLine));
			yinghuan.setText(String.valueOf(kyd_card.currentBalance));
			chuzhangDate.setText(kyd_card.settlementDate);
			huankuanDate.setText(kyd_card.repaymentDate);
			choose_yue.setText(kyd_card.billMonth);
		}
	}

	/**
	 * Order matters: views exist only after initMain, listeners need those views, and filling the
	 * form after the watchers are attached fires them, so kyd_card_current picks up the loaded
	 * values.
	 */
	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		initKYDCard();
		initMain();
		setViewClick();
		updateUiByCard(kyd_card_from_up);
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		// A different month or card number means the edited card is computed on its own records
		if ((!TextUtils.isEmpty(kyd_card_current.billMonth) && !TextUtils.isEmpty(kyd_card_from_up.billMonth))
				&& !kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)) {
			logic(kyd_card_current);
		} else if ((!TextUtils.isEmpty(kyd_card_current.bankCardNumber) && !TextUtils
				.isEmpty(kyd_card_from_up.bankCardNumber))
				&& !kyd_card_current.bankCardNumber.equals(kyd_card_from_up.bankCardNumber)) {
			logic(kyd_card_current);
		} else {
			// Same month and number, or a blank value on either side, computes against the
			// passed-in card's records.
			logic(kyd_card_from_up);
		}
	}

	private void setViewClick() {

		// Bank name and cardholder name have no watcher; their edits reach kyd_card_current only
		// when another watched field changes or checkOver runs.
		kahao.addTextChangedListener(textWatcher);
		edu_total.addTextChangedListener(textWatcher);
		yinghuan.addTextChangedListener(textWatcher);
		yihuan.addTextChangedListener(textWatcher);
		yichu.addTextChangedListener(textWatcher);

		chuzhangDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// operation is set right after the sheet is shown; the choice arrives later
				// through onOtherButtonClick, which reads it.
				showActionSheet(chuzhangArray);
				operation = op_chuzhang_date;
			}
		});

		huankuanDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// sendInitImageMessage writes its string into huankuanDate when operation is
				// op_huankuan_date.
				chooseDate(op_huankuan_date);
			}
		});

		choose_yue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionSheet(yuefenArray);
				operation = op_choose_yuefen;
			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Nothing is uploaded unless validation passes and the card has been merged into
				// cardList.
				boolean isOk = checkOver();

				if (isOk) {
					sendCollections();
				}
			}
		});

		jilu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// Checks the records of the card passed in, not those of the card being edited.
				List<OperationRecord> records = kyd_card_from_up.operationRecords;
				if (records != null && records.size() > 0) {
					displayJilu(kyd_card_from_up);
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "暂无记录");
				}

			}
		});

	}

	/**
	 * Set by logic(): true when the remaining credit came out non-negative.
	 */
	boolean edu_enough = true;
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Copies the form into the current card and pending record, then asks for a UI update.
			initCurrentCard();
			sentUpdateMainUiMessage();
		}
	};

	private void initMain() {
		// The inflated layout is added to currentLayout; every view field below is looked up
		// inside it.
		View title = View.inflate(context, ResourceIndex.getId("R.layout.kyd_card_details"), null);
		currentLayout.addView(title, params);

		kahao = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_num"));
		yinhang = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_yinhang"));
		xingming = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_name"));
		edu_total = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_edu"));
		yinghuan = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_yinghuan"));
		yihuan = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_yihuan"));
		yichu = (EditText) findViewById(title, ResourceIndex.getId("R.id.kyd_card_yichu"));
		needHuan = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_needhuan"));
		sheng_edu = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_sheng_edu"));
		choose_yue = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_choose_yue"));
		jilu = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_jilu"));
		chuzhangDate = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_chuzhang"));
		// Not focusable, so a tap opens the day sheet rather than the keyboard.
		chuzhangDate.setFocusable(false);
		huankuanDate = (TextView) findViewById(title, ResourceIndex.getId("R.id.kyd_card_huankuan"));
		ok = (AyButton) findViewById(title, ResourceIndex.getId("R.id.kyd_card_ok"));
		ok.setSpecialBtn( context,ThemeColors.ashGray,ThemeColors.lightGray,ThemeColors.mediumGray);
		ok.setText( "完成" );
	}

	/**
	 * The result is routed by the stored operation; context must be an Activity, or the cast
	 * throws ClassCastException.
	 */
	private void chooseDate(int op) {
		operation = op;
		Intent intent = new Intent();
		intent.setClass(context, ChooseDateActivity.class);
		((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_Date);
	}

	/**
	 * Copies only text fields and the two new amounts; the totals are filled in later by logic().
	 * Empty or non-numeric amounts become 0 here, unlike logic(), which keeps the old value.
	 */
	private void initCurrentCard() {
		String cardNumber = kahao.getText().toString().trim();
		String bankNmae = yinhang.getText().toString().trim();
		String cardName = xingming.getText().toString().trim();
		String edu_toralStr = edu_total.getText().toString().trim();
		String yinghuanStr = yinghuan.getText().toString().trim();
		String yihuanStr = yihuan.getText().toString().trim();
		String yichuStr = yichu.getText().toString().trim();

		String yue = choose_yue.getText().toString().trim();
		String chuzhang = chuzhangDate.getText().toString().trim();
		String huankuan = huankuanDate.getText().toString().trim();

		kyd_card_current.bankName = bankNmae;
		kyd_card_current.bankCardNumber = cardNumber;
		kyd_card_current.repaymentDate = huankuan;

		kyd_card_current.cardholderName = cardName;

		kyd_card_current.billMonth = yue;
		kyd_card_current.settlementDate = chuzhang;

		if (!TextUtils.isEmpty(yihuanStr)) {
			record.repaymentAmount = parseAmount(yihuanStr, 0.00);
		} else {
			record.repaymentAmount = 0.00;
		}
		if (!TextUtils.isEmpty(yichuStr)) {
			record.consumeAmount = parseAmount(yichuStr, 0.00);
		} else {
			record.consumeAmount = 0.00;
		}

	}

	/**
	 * Checks run in order: a card number of at least 4 characters, then all ten fields filled,
	 * then the repayment limit; only then is cardList changed, before any upload.
	 */
	private boolean checkOver() {
		boolean isOk = false;
		String cardNumber = kahao.getText().toString().trim();
		// For example, "123" is rejected before any other field is checked.
		if (cardNumber.length() < 4) {
			MousekeTools.showToast("请输入正确的卡号", context);
			return isOk;
		}

		String bankNmae = yinhang.getText().toString().trim();
		String cardName = xingming.getText().toString().trim();
		String edu_toralStr = edu_total.getText().toString().trim();
		String yinghuanStr = yinghuan.getText().toString().trim();
		String yihuanStr = yihuan.getText().toString().trim();
		String yichuStr = yichu.getText().toString().trim();

		String yue = choose_yue.getText().toString().trim();
		String chuzhang = chuzhangDate.getText().toString().trim();
		String huankuan = huankuanDate.getText().toString().trim();

		if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(bankNmae) || TextUtils.isEmpty(cardName) || TextUtils.isEmpty(edu_toralStr) || TextUtils.isEmpty(yinghuanStr) || TextUtils.isEmpty(yihuanStr) || TextUtils.isEmpty(yichuStr) || TextUtils.isEmpty(yue) || TextUtils.isEmpty(chuzhang) || TextUtils.isEmpty(huankuan)) {
			MousekeTools.showToast("信息不完整", context);
			return isOk;
		}

		kyd_card_current.bankName = bankNmae;
		kyd_card_current.bankCardNumber = cardNumber;
		kyd_card_current.repaymentDate = huankuan;

		kyd_card_current.cardholderName = cardName;

		kyd_card_current.billMonth = yue;
		kyd_card_current.settlementDate = chuzhang;

		record.repaymentAmount = parseAmount(yihuanStr, 0.00);
		record.consumeAmount = parseAmount(yichuStr, 0.00);

		// When a prior outstanding amount is known for the same card and month, it blocks repayment
		// once the debt is 0, and rejects a repayment larger than the amount owed. For example,
		// owing 500 and entering 600 is refused.
		if (kyd_card_from_up != null && kyd_card_from_up.stillNeedPayment != null && record.repaymentAmount > 0
				&& kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)
				&& kyd_card_current.bankCardNumber.equals(kyd_card_from_up.bankCardNumber)) {
			double needPay_str = kyd_card_from_up.stillNeedPayment;
			if (needPay_str == 0) {
				MousekeTools.showToast("当月欠款已还完", context);
				return isOk;
			} else if (record.repaymentAmount - needPay_str > 0) {
				MousekeTools.showToast("您当月只需还款" + String.valueOf(needPay_str), context);
				return isOk;
			}
		}

		// A card not yet in the list gets the pending record and is appended.
		if (kyd_card_current.isNewCardInfo(cardList)) {
			if (!containsRecord(kyd_card_current.operationRecords, record)) {
				kyd_card_current.operationRecords.add(record);
			}
			cardList.add(kyd_card_current);
		} else {

			// For the same month, the card takes over the passed-in card's record list object, so
			// the new record is appended to that shared list.
			if (kyd_card_from_up != null && kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)) {
				kyd_card_current.operationRecords = kyd_card_from_up.operationRecords;
			}
			if (!containsRecord(kyd_card_current.operationRecords, record)) {
				kyd_card_current.operationRecords.add(record);
			}

			// The loop does not stop at the first match, so every entry with this card number is
			// replaced.
			int size = cardList.size();
			for (int i = 0; i < size; i++) {
				String key_index = cardList.get(i).bankCardNumber;
				if (key_index.equals(kyd_card_current.bankCardNumber)) {
					cardList.set(i, kyd_card_current);
				}
			}
		}
		isOk = true;
		return isOk;
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// Only the repayment-date picker writes a result here; the statement-day case does
		// nothing.
		switch (operation) {
		case op_huankuan_date:
			huankuanDate.setText(imagePath);
			break;
		case op_chuzhang_date:

			break;
		}

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index is the position of the tapped option in the array passed to showActionSheet.
		switch (operation) {
		case op_huankuan_date:

			break;
		case op_chuzhang_date:
			chuzhangDate.setText(chuzhangArray[index]);
			break;
		case op_choose_yuefen:
			choose_yue.setText(yuefenArray[index]);
			// A new month can switch which card's records logic() uses, so the totals are
			// recomputed at once.
			initCurrentCard();
			sentUpdateMainUiMessage();
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancelByUser) {

	}

	/**
	 * Takes the first collection marked as a card collection, rebuilds cardList from its value and
	 * saves it locally; a failure is ignored.
	 */
	private void getCollections() {
		operator.getResponse(context, new CollectionResultListener() {

			@Override
			public void onSuccess(String collections) {
				responseCollections.clear();
				responseCollections = ShunfengcheCollection.getShunfengcheCollections(collections);
				for (ShunfengcheCollection coll : responseCollections) {
					if (coll.isKYDCardCollection()) {
						kydCollection = coll;
						cardList = KYD_Card.getCardList(kydCollection.getValue());
						KYD_Card.saveCardList2Local(context, cardList);
						break;
					}
				}
			}

			@Override
			public void onFailed(String msg) {

			}
		});

	}

	/**
	 * Cleared on each send; holds the single card collection built from the whole list.
	 */
	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
	private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

	/**
	 * On upload success, the list is saved locally, then the push JSON is posted; the screen
	 * closes only when that second request succeeds. A failed upload shows a toast, and a failed
	 * push does nothing.
	 */
	private void sendCollections() {
		requestCollections.clear();
		cardCollection = ShunfengcheCollection.creatKYDCardCollection(getSubmitInfo(), currentOperation);
		requestCollections.add(cardCollection);
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		operator.sendRequest(entity, currentOperation, new CollectionResultListener() {

			@Override
			public void onSuccess(String collections) {

				KYD_Card.saveCardList2Local(context, cardList);

				Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
				task_Body_JsonEntity.setRequestUrl(ServerConfig.adScheduleMessageUrl, kyd_card_current.makePushJson());
				task_Body_JsonEntity.hideDialog(false);
				task_Body_JsonEntity.setResponseListener(new ResponseListener() {

					@Override
					public void onSuccess(String body) {
						AyLog.d("KYD_push", body);
						ActivityStack.popAndFinish();
					}

					@Override
					public void onFailed(String errorMsg) {
					}

				});
				task_Body_JsonEntity.execute();

			}

			@Override
			public void onFailed(String msg) {
				MousekeTools.showToast("保存失败，请重试", context);
			}

		});

	}

	/**
	 * Serializes the complete card list, so the server receives every card at once.
	 */
	private String getSubmitInfo() {
		return KYD_Card.creatCardArrayStr(cardList);
	}

	/**
	 * context must be a FragmentActivity; this module is the listener, so choices reach
	 * onOtherButtonClick and onDismiss.
	 */
	private void showActionSheet(String[] options) {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(options).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private KYD_Card kyd_card_from_up;

	/**
	 * A missing Transmit, missing key or JSONException leaves kyd_card_from_up null, and it is
	 * then replaced by a blank card, so later code never sees null. The title is "添加信用卡" for an
	 * empty card, otherwise the bank name.
	 */
	private void initKYDCard() {
		Transmit transmit = (Transmit) getObject();
		if (transmit != null && transmit.jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if (jsonObject.has(key_KYD_Card)) {
					kyd_card_from_up = JSON.parseObject(jsonObject.getString(key_KYD_Card), KYD_Card.class);
					setTitle(kyd_card_from_up.isEmpty ? "添加信用卡" : kyd_card_from_up.bankName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (kyd_card_from_up == null) {
			kyd_card_from_up = new KYD_Card();
		}
	}

	/**
	 * Serializes the whole card under "key_KYD_Card_jilu" and opens the record-list screen with
	 * it.
	 */
	private void displayJilu(KYD_Card kydCard) {
		String jilu = JSON.toJSONString(kydCard);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key_KYD_Card_jilu", jilu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(SpotLiveEngine.FR_KYD_Card_jilu, context, jsonObject);
	}
}
