/*
 * Describes one unit of work by an id, an optional parent id and an operation code from the
 * TRANSACTION_* constants, plus the payload that operation needs. Each constructor fills only the
 * fields for its own kind of operation, so the favorite, dazibao, rating and report fields stay
 * null or zero unless their own constructor was used. Callers read the id and parent id back
 * (FollowersModule looks up its Item with them), and createKey combines the operation code and id
 * into a string key.
 */
package com.dalrator.sdk.engine.levelhandler;

import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

public class AyTransaction {

	public AyTransaction(Long transactionId, Long parentId, int dataTypeOperation,
			String imageType) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.imageType = imageType;
		this.parentId = parentId;
	}

	/**
	 * Defaults the operation to TRANSACTION_HTTP_REQUEST (0) and fixes imageType and useAsMacro to
	 * constant strings; every other constructor leaves useAsMacro null.
	 */
	public AyTransaction(Long dataID, Long parentId) {
		super();
		this.transactionId = dataID;
		this.getDataTypeOperation = 0;
		this.imageType = "11";
		this.useAsMacro = "0";
		this.parentId = parentId;
	}
	

	public AyTransaction(Long transactionId, int dataTypeOperation,
			Long itemId, String favoriteOperation, int showType,
			FavoriteListener fListener, String save2DbType) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.itemId = itemId;
		this.favoriteOperation = favoriteOperation;
		this.showType = showType;
		this.fListener = fListener;
		this.save2DbType = save2DbType;
	}
	
	/**
	 * The fourth argument is stored in dazibaoOperation, not favoriteOperation. This overload and
	 * the rating and report ones differ only in their last parameter type, so passing a bare null
	 * there is ambiguous and needs a cast.
	 */
	public AyTransaction(Long transactionId, int dataTypeOperation,
			Long itemId, String favoriteOperation, DazibaoListener dazibaoListener) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.itemId = itemId;
		this.dazibaoOperation = favoriteOperation;
		this.dazibaoListener = dazibaoListener;
	}
	
	/**
	 * As with the dazibao overload, the fourth argument goes into ratingOperation.
	 */
	public AyTransaction(Long transactionId, int dataTypeOperation,
			Long itemId, String favoriteOperation, RatingListener ratingListener) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.itemId = itemId;
		this.ratingOperation = favoriteOperation;
		this.ratingListener = ratingListener;
	}
	
	public AyTransaction(Long transactionId, int dataTypeOperation,
			Long itemId, String reportOperation, ReportInterface reportInterface) {
		super();
		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.itemId = itemId;
		this.reportOperation = reportOperation;
		this.reportInterface = reportInterface;
	}

	/**
	 * Operation codes stored in getDataTypeOperation; within this class only
	 * TRANSACTION_HTTP_REQUEST gets special handling, in createKey.
	 */
	public static final int TRANSACTION_HTTP_REQUEST = 0;
	public static final int TRANSACTION_HTTP_POST_SURVEY = 1;
	public static final int TRANSACTION_HTTP_POST_STATUS = 2;
	public static final int TRANSACTION_HTTP_POST_CHECKEMAIL = 3;
	public static final int TRANSACTION_HTTP_POST_FAVORITE = 5;
	public static final int TRANSACTION_HTTP_POST_Dazibao = 6;
	public static final int TRANSACTION_HTTP_POST_Rating = 7;
	public static final int TRANSACTION_HTTP_POST_Share = 8;
	public static final int TRANSACTION_HTTP_Report = 9;

	/**
	 * String values for the operation fields; the constructors store whatever string is passed and
	 * do not check it against this list.
	 */
	public static final String Operation_AddFavorite = "addfavorite";
	public static final String Operation_DELETEFavorite = "deletefavorite";
	public static final String Operation_send_Dazibao = "posting_dazibao";
	public static final String Operation_modify_Dazibao = "modify_dazibao";
	public static final String Operation_delete_Dazibao = "delete_dazibao";
	public static final String Operation_send_Rating = "send_rating";
	public static final String Operation_delete_Rating = "delete_rating";
	public static final String Operation_report = "report";
	public static final String Operation_Other = "other";

	/**
	 * Holds the operation code despite its getter-like name.
	 */
	private int getDataTypeOperation;

	private Long transactionId;

	private String useAsMacro;
	private NotifyMacroDataInterface macroInterface;

	public NotifyMacroDataInterface getMacroInterface() {
		return macroInterface;
	}

	public void setMacroInterface(NotifyMacroDataInterface macroInterface) {
		this.macroInterface = macroInterface;
	}

	private String imageType;

	private long spotLayout;

	public long getSpotLayout() {
		return spotLayout;
	}

	public void setSpotLayout(long spotLayout) {
		this.spotLayout = spotLayout;
	}

	private String favoriteOperation;
	private String save2DbType;
	private FavoriteListener fListener;
	private int showType;

	private String dazibaoOperation;
	private String reportOperation;
	private DazibaoListener dazibaoListener;
	private String ratingOperation;
	private RatingListener ratingListener;
	private ReportInterface reportInterface;

	public DazibaoListener getDazibaoListener() {
		return dazibaoListener;
	}

	public RatingListener getRatingListener() {
		return ratingListener;
	}

	public ReportInterface getReportInterface() {
		return reportInterface;
	}

	public FavoriteListener getfListener() {
		return fListener;
	}

	public int getShowType() {
		return showType;
	}

	public String getSave2DbType() {
		return save2DbType;
	}

	public String getFavoriteOperation() {
		return favoriteOperation;
	}

	public String getDazibaoOperation() {
		return dazibaoOperation;
	}

	public String getRatingOperation() {
		return ratingOperation;
	}

	public String getReportOperation() {
		return reportOperation;
	}

	public Long getItemId() {
		return itemId;
	}

	public boolean isAyforce() {
		return ayforce;
	}

	public void setAyforce(boolean ayforce) {
		this.ayforce = ayforce;
	}

	private boolean ayforce = false;
	private Long itemId;
	private Long parentId;

	public Long getTransactionId() {
		return transactionId;
	}

	/**
	 * Takes a primitive long, so the id is never null after this call, while the constructors
	 * accept a null Long.
	 */
	public void setTransactionId(long dataID) {
		this.transactionId = dataID;
	}
	
	/**
	 * Leaves imageType, useAsMacro, itemId and every payload field and listener at null or zero.
	 */
	public AyTransaction(Long transactionId, Long parentId, int dataTypeOperation) {

		this.transactionId = transactionId;
		this.getDataTypeOperation = dataTypeOperation;
		this.parentId = parentId;
	}

	/**
	 * Both ids are unboxed, so a null id on either side throws NullPointerException. The long
	 * subtraction may wrap, but the difference is zero exactly when the two values are equal.
	 */
	public boolean isEqualTo(AyTransaction anotherTransaction) {
		return (this.getTransactionId() - anotherTransaction
				.getTransactionId() == 0);
	}

	public int getDataTypeOperation() {
		return getDataTypeOperation;
	}

	/**
	 * Returns the same value as getTransactionId; there is no separate survey id field.
	 */
	public Long getSurveyId() {
		return transactionId;
	}

	/**
	 * Prefixes R for TRANSACTION_HTTP_REQUEST and S for every other code. Code 0 with id 42 gives
	 * R42, code 5 with id 42 gives S42, and a null id gives the prefix followed by the text null.
	 */
	public String createKey() {
		return (getDataTypeOperation == TRANSACTION_HTTP_REQUEST ? "R" : "S")
				+ transactionId;
	}

	public String getUseAsMacro() {
		return useAsMacro;
	}

	public void setUseAsMacro(String useAsMacro) {
		this.useAsMacro = useAsMacro;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

}
