/*
 * Holds one organisation's certificate application record as plain string fields, filled from a
 * JSON object by getUserAuditInfoFromJson and read back through the getters. The static helpers
 * convert the user type between the code stored in userType and its display label, and supply
 * fixed option arrays for pickers. Each lookup map and option array is built on its first call and
 * then kept in a static field, so later calls return that same instance. The public key_ constants
 * are the JSON member names the parser looks up, one per data field.
 */
package com.dalrator.sdk.beans;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuditInfo {

	private String loginName;
	private String userType; // 0-新用户 1-老用户
	private String certificateType; // 初次办理、更新、信息变更、丢失补办、密码解锁、损坏补办、吊销
	private String organizationName; // 机构名称
	private String legalRepresentative; // 法定代表人
	private String organizationPhone; // 机构电话
	private String organizationAddres; // 机构地址
	private String zipCode; // 邮编
	private String contactName; // 联系人
	private String contactID; // 联系人证件
	private String contactPhone; // 联系人电话
	private String contactEmail; // 联系人邮箱
	private String businessRegisterID; // 营业执照编号
	private String organizationID; // 组织机构代码证编号
	private String taxRegistrationID; // 税务登记证编号
	private String computerID; // 计算机证信编号
	private String otherCertificateName; // 其他证照名称
	private String otherCertificateID; // 其他证照编号

	private String imgForm;

	/**
	 * Each key_ string is spelled like its field and is the exact JSON member name the parser
	 * reads, so renaming a field does not change what is read.
	 */
	public static final String key_loginName = "loginName";

	public static final String key_userType = "userType";
	public static final String key_certificateType = "certificateType";
	public static final String key_organizationName = "organizationName";
	public static final String key_legalRepresentative = "legalRepresentative";
	public static final String key_organizationPhone = "organizationPhone";
	public static final String key_organizationAddres = "organizationAddres";
	public static final String key_zipCode = "zipCode";
	public static final String key_contactName = "contactName";
	public static final String key_contactID = "contactID";
	public static final String key_contactPhone = "contactPhone";
	public static final String key_contactEmail = "contactEmail";
	public static final String key_businessRegisterID = "businessRegisterID";
	public static final String key_organizationID = "organizationID";
	public static final String key_taxRegistrationID = "taxRegistrationID";
	public static final String key_computerID = "computerID";
	public static final String key_otherCertificateName = "otherCertificateName";
	public static final String key_otherCertificateID = "otherCertificateID";

	public static final String key_imgForm = "imgForm";

	/**
	 * Private codes, so callers convert through getShowUserType and getUploadUserType instead of
	 * using them directly.
	 */
	private static final String user_new = "0";
	private static final String user_old = "1";
	/**
	 * Public display labels; they are the values returned by getShowUserType(String) and the
	 * entries of getShowUserType().
	 */
	public static final String user_old_key = "老用户";
	public static final String user_new_key = "新用户";

	/**
	 * Built on first use by the two converters as exact inverses, so a value round-trips: "1"
	 * shows as 老用户, and 老用户 uploads as "1".
	 */
	private static Map<String, String> userTypeMap_upload_show;
	private static Map<String, String> userTypeMap_show_upload;

	/**
	 * Returns the label for a stored code, or null for anything other than "0" or "1", including
	 * null and "", because HashMap.get finds no entry.
	 */
	public static String getShowUserType(String uploadType) {
		if (userTypeMap_upload_show == null) {
			userTypeMap_upload_show = new HashMap<String, String>();
			userTypeMap_upload_show.put(user_new, user_new_key);
			userTypeMap_upload_show.put(user_old, user_old_key);
		}
		return userTypeMap_upload_show.get(uploadType);
	}

	private static String[] showUserType;

	/**
	 * Labels in code order, new user first, so index 0 matches "0" and index 1 matches "1"; the
	 * cached array is shared, so writing into it changes what later callers get.
	 */
	public static String[] getShowUserType() {
		if (showUserType == null) {
			showUserType = new String[] { user_new_key, user_old_key };
		}
		return showUserType;
	}

	/**
	 * Inverse of getShowUserType(String): a label not exactly equal to one of the two constants,
	 * for example one with extra spaces, yields null.
	 */
	public static String getUploadUserType(String showName) {
		if (userTypeMap_show_upload == null) {
			userTypeMap_show_upload = new HashMap<String, String>();
			userTypeMap_show_upload.put(user_new_key, user_new);
			userTypeMap_show_upload.put(user_old_key, user_old);
		}
		return userTypeMap_show_upload.get(showName);
	}

	private static String[] sertificateTypes;

	/**
	 * The seven options named on the certificateType field, in that order, cached and shared the
	 * same way as showUserType.
	 */
	public static String[] getSertificateTypes() {
		if (sertificateTypes == null) {
			sertificateTypes = new String[] { "初次办理", "更新", "信息变更", "丢失补办",
					"密码解锁", "损坏补办", "吊销" };
		}
		return sertificateTypes;
	}

	/**
	 * Always returns a non-null object; when MousekeTools.isJsonString rejects the input no
	 * parsing is tried and every field stays null. Each field is set only when its key is present,
	 * so absent keys leave null, while present values pass through MousekeTools.dealNullString
	 * with "" as the fallback argument.
	 */
	public static UserAuditInfo getUserAuditInfoFromJson(String json) {
		UserAuditInfo vo = new UserAuditInfo();
		if (MousekeTools.isJsonString(json)) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				if (jsonObj.has(key_loginName)) {
					vo.setLoginName(MousekeTools.dealNullString(jsonObj
							.getString(key_loginName), ""));
				}
				
				// userType is stored as received and not checked against "0" or "1", so
				// getShowUserType may return null for it.
				if (jsonObj.has(key_userType)) {
					vo.setUserType(MousekeTools.dealNullString(jsonObj
							.getString(key_userType), ""));
				}
				// certificateType is likewise kept as received text, not checked against
				// getSertificateTypes().
				if (jsonObj.has(key_certificateType)) {
					vo.setCertificateType(MousekeTools.dealNullString(jsonObj
							.getString(key_certificateType), ""));
				}
				if (jsonObj.has(key_organizationName)) {
					vo.setOrganizationName(MousekeTools.dealNullString(jsonObj
							.getString(key_organizationName), ""));
				}
				if (jsonObj.has(key_legalRepresentative)) {
					vo.setLegalRepresentative(MousekeTools.dealNullString(
							jsonObj.getString(key_legalRepresentative), ""));
				}
				if (jsonObj.has(key_organizationPhone)) {
					vo.setOrganizationPhone(MousekeTools.dealNullString(jsonObj
							.getString(key_organizationPhone), ""));
				}
				if (jsonObj.has(key_organizationAddres)) {
					vo.setOrganizationAddres(MousekeTools.dealNullString(
							jsonObj.getString(key_organizationAddres), ""));
				}
				if (jsonObj.has(key_zipCode)) {
					vo.setZipCode(MousekeTools.dealNullString(jsonObj
							.getString(key_zipCode), ""));
				}
				if (jsonObj.has(key_contactName)) {
					vo.setContactName(MousekeTools.dealNullString(jsonObj
							.getString(key_contactName), ""));
				}
				if (jsonObj.has(key_contactID)) {
					vo.setContactID(MousekeTools.dealNullString(jsonObj
							.getString(key_contactID), ""));
				}
				if (jsonObj.has(key_contactPhone)) {
					vo.setContactPhone(MousekeTools.dealNullString(jsonObj
							.getString(key_contactPhone), ""));
				}
				if (jsonObj.has(key_contactEmail)) {
					vo.setContactEmail(MousekeTools.dealNullString(jsonObj
							.getString(key_contactEmail), ""));
				}
				if (jsonObj.has(key_businessRegisterID)) {
					vo.setBusinessRegisterID(MousekeTools
							.dealNullString(jsonObj
									.getString(key_businessRegisterID), ""));
				}
				if (jsonObj.has(key_organizationID)) {
					vo.setOrganizationID(MousekeTools.dealNullString(jsonObj
							.getString(key_organizationID), ""));
				}
				if (jsonObj.has(key_taxRegistrationID)) {
					vo.setTaxRegistrationID(MousekeTools
							.dealNullString(jsonObj
									.getString(key_taxRegistrationID), ""));
				}
				if (jsonObj.has(key_computerID)) {
					vo.setComputerID(MousekeTools.dealNullString(jsonObj
							.getString(key_computerID), ""));
				}
				if (jsonObj.has(key_otherCertificateName)) {
					vo.setOtherCertificateName(MousekeTools.dealNullString(
							jsonObj.getString(key_otherCertificateName), ""));
				}
				if (jsonObj.has(key_otherCertificateID)) {
					vo.setOtherCertificateID(MousekeTools
							.dealNullString(jsonObj
									.getString(key_otherCertificateID), ""));
				}
				// imgForm gets "0" as its fallback argument instead of "".
				if (jsonObj.has(key_imgForm)) {
					vo.setImgForm(MousekeTools.dealNullString(jsonObj
							.getString(key_imgForm), "0"));
				}
			} catch (JSONException e) {
				// A JSONException, from the constructor or from getString on a present key, ends
				// parsing at that point: fields set before it keep their values, later ones stay
				// null, and the partly filled object is still returned.
				e.printStackTrace();
				AyLog.d("UserAuditInfo", e.getMessage());
			}
		}
		return vo;
	}

	public String getBusinessRegisterID() {
		return businessRegisterID;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public String getComputerID() {
		return computerID;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getContactID() {
		return contactID;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getImgForm() {
		return imgForm;
	}

	public String getLegalRepresentative() {
		return legalRepresentative;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getOrganizationAddres() {
		return organizationAddres;
	}

	public String getOrganizationID() {
		return organizationID;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getOrganizationPhone() {
		return organizationPhone;
	}

	public String getOtherCertificateID() {
		return otherCertificateID;
	}

	public String getOtherCertificateName() {
		return otherCertificateName;
	}

	public String getTaxRegistrationID() {
		return taxRegistrationID;
	}

	public String getUserType() {
		return userType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setBusinessRegisterID(String businessRegisterID) {
		this.businessRegisterID = businessRegisterID;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public void setComputerID(String computerID) {
		this.computerID = computerID;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setImgForm(String imgForm) {
		this.imgForm = imgForm;
	}

	public void setLegalRepresentative(String legalRepresentative) {
		this.legalRepresentative = legalRepresentative;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setOrganizationAddres(String organizationAddres) {
		this.organizationAddres = organizationAddres;
	}

	public void setOrganizationID(String organizationID) {
		this.organizationID = organizationID;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setOrganizationPhone(String organizationPhone) {
		this.organizationPhone = organizationPhone;
	}

	public void setOtherCertificateID(String otherCertificateID) {
		this.otherCertificateID = otherCertificateID;
	}

	public void setOtherCertificateName(String otherCertificateName) {
		this.otherCertificateName = otherCertificateName;
	}

	public void setTaxRegistrationID(String taxRegistrationID) {
		this.taxRegistrationID = taxRegistrationID;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public String toString() {
		// Joins the eighteen fields from loginName to otherCertificateID with their names for
		// logging; null fields print as the text null.
		return "UserAuditInfo [loginName=" + loginName + ", userType="
				+ userType + ", certificateType=" + certificateType
				+ ", organizationName=" + organizationName
				+ ", legalRepresentative=" + legalRepresentative
				+ ", organizationPhone=" + organizationPhone
				+ ", organizationAddres=" + organizationAddres + ", zipCode="
				+ zipCode + ", contactName=" + contactName + ", contactID="
				+ contactID + ", contactPhone=" + contactPhone
				+ ", contactEmail=" + contactEmail + ", businessRegisterID="
				+ businessRegisterID + ", organizationID=" + organizationID
				+ ", taxRegistrationID=" + taxRegistrationID + ", computerID="
				+ computerID + ", otherCertificateName=" + otherCertificateName
				+ ", otherCertificateID=" + otherCertificateID + "]";
	}

}
