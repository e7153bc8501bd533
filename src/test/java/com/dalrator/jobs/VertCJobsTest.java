package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.start.AppDriver;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.yixiang.recommend.YXFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.yixiang.recommend.YXRecommendFragment;
import com.dalrator.sdk.ui.stage.SimpleNaviActivity;
import com.dalrator.start.AppRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Jobs 49-56 (the Sape, Yixiang, Quanminmianfei and Jixie apps), each run from the start: the
 * Apps list, "行业应用", the app's page, "切换APP", then the job's taps against the server stand-in. The
 * device stands in Futian, Shenzhen (the AMap stand-in's position).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VertCJobsTest {

	/** From the start, switched to the named app. */
	static AppDriver app(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("amap_location", 0).edit().putString("latitude", "22.54")
				.putString("longitude", "114.05").putString("province", "广东省").putString("city", "深圳市").commit();
		return AppDriver.start().tap("应用").tap("行业应用").tap(name).tap("切换APP").tap("确定");
	}

	/** Signs in on the shown login form with a seeded user's phone (password 123456). */
	static AppDriver signIn(AppDriver d, String phone) {
		return d.type("login_viewpager_1_phone_name", phone).type("login_viewpager_1_phone_psd_value", "123456")
				.tapId("login_viewpager_1_login");
	}

	/** The app, signed in on its Me tab, back on the named tab. */
	static AppDriver signedIn(String name, String phone, String tab) {
		return signIn(app(name).tap("我的"), phone).tap(tab);
	}

	/** The orders of a user in an app, as the stand-in keeps them. */
	static JSONArray orders(AppDriver d, String userId, String app) {
		JSONArray found = new JSONArray();
		for (Object o : d.standIn.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (userId.equals(order.getString("userId")) && app.equals(order.getString("app"))) {
				found.add(order);
			}
		}
		return found;
	}

	static String pid(JSONObject order) {
		return order.getJSONArray("itemsJson").getJSONObject(0).getJSONObject("order").getString("pid");
	}

	/**
	 * Job 49: a new shop owner opens a booth (a missing name is refused), choosing city, level,
	 * area of service and kind; then publishes a service on a template kind.
	 */
	@Test
	public void job49_sapeShopAndService() {
		AppDriver d = app("萨佩商家").tap("提交商家信息").tap("提\t\t交");
		signIn(d, "13800007902").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("请输入商家名称"));
		d.tap("确定").type("sape_release_booth_name", "刘氏西装").type("sape_release_booth_phone", "13800007902")
				.type("sape_release_booth_contact", "刘洋").tapId("sape_release_booth_city").tap("深圳市")
				.tapId("sape_release_booth_dangci").tap("高档").tap("确定").tapId("sape_release_booth_service_area")
				.tap("武汉市").tap("确定").tapId("sape_release_booth_type").tap("商务西装").tap("确定")
				.type("sape_release_booth_address", "深圳市福田区1号").type("sape_release_booth_desc", "西装定制")
				.tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("提交完成"));
		JSONObject booth = d.standIn.find("booths", "name", "刘氏西装");
		assertEquals("7902", booth.getString("owner"));
		assertTrue(booth.getString("propertiesJson"), booth.getString("propertiesJson").contains("高档"));

		d.tap("确定").back().tap("发布服务").type("sape_release_product_name", "高级男士西装")
				.type("sape_release_product_price", "3500").tapId("sape_release_product_type").tap("男士西装")
				.type("sape_release_product_desc", "意大利面料").tap("发\t\t布");
		assertTrue(d.texts().toString(), d.shows("发布成功"));
		JSONObject product = d.standIn.find("products", "name", "高级男士西装");
		assertEquals(booth.getString("id"), product.getString("booth"));
		// the custom price over the template's: 3500 - 1999
		assertEquals(1501, product.getJSONObject("pricing").getJSONObject("default").getDoubleValue("specialPrice"), 0.001);
	}

	/** Job 49: a booth opened while the server refuses its appointment service (a nameless template) says so, posting it once. */
	@Test
	public void job49_sapeShopServiceRefused() {
		AppDriver d = app("萨佩商家");
		d.standIn.find("products", "id", 7202).remove("name");
		signIn(d.tap("提交商家信息").tap("提\t\t交"), "13800007902").type("sape_release_booth_name", "刘氏西装")
				.type("sape_release_booth_phone", "13800007902").type("sape_release_booth_contact", "刘洋").tapId("sape_release_booth_city")
				.tap("深圳市").tapId("sape_release_booth_dangci").tap("高档").tap("确定").tapId("sape_release_booth_service_area").tap("武汉市")
				.tap("确定").tapId("sape_release_booth_type").tap("商务西装").tap("确定").type("sape_release_booth_address", "深圳市福田区1号")
				.type("sape_release_booth_desc", "西装定制").tap("提\t\t交");
		assertEquals("product posts", 1, d.requests().stream().filter(r -> r.contains("/mp/cloud/add-item")).count());
		assertTrue(d.texts().toString(), d.shows("提交失败"));
	}

	/**
	 * Job 50: a customer books a fitting at the booth (missing contact refused), the order goes
	 * to Alipay, which answers unpaid; then a custom suit in two installments, its deposit unpaid
	 * too; both orders show in the customer's orders.
	 */
	@Test
	public void job50_sapeAppointmentAndOrders() {
		AppDriver d = signedIn("萨佩", "13800007900", "萨佩").tap("萨佩西装定制店").tap("预约量体").tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("请输入联系人"));
		d.tap("确定").tap("地址").type("edit_order_name_context", "王芳").type("edit_order_phone_context", "13800007900")
				.type("edit_order_address_context", "深圳市福田区1号").tap("保存").tapId("sape_appointment_time").tap("确定")
				.tap("立即预约").tap("支付宝支付");
		assertEquals("订单支付失败", d.toast());
		JSONArray placed = orders(d, "7900", "<SECRET_KEY_60>");
		JSONObject order = placed.getJSONObject(placed.size() - 1);
		assertEquals("7202", pid(order));
		assertEquals(200, order.getIntValue("paymentStatus"));
		assertTrue(order.getString("options"), order.getString("options").contains("预约时间"));
		d.tap("确定").back().tap("男士西装").type("sape_custom_attr_item_value", "175").tap("支付预付款").tap("支付宝支付");
		assertTrue(d.texts().toString(), d.shows("请先支付预付款999.5元"));
		d.tap("确定");
		assertEquals("订单支付失败", d.toast());
		placed = orders(d, "7900", "<SECRET_KEY_60>");
		JSONObject custom = placed.getJSONObject(placed.size() - 1);
		assertEquals("7201", pid(custom));
		assertEquals(2, custom.getJSONArray("downPaymentHistoric").size());
		d.back().back().tap("订单中心");
		assertTrue(d.texts().toString(), d.shows(order.getString("orderSerialNumber")) && d.shows(custom.getString("orderSerialNumber")));
	}

	/**
	 * Job 49: the owner opens "发布服务" signed out, signs in on the screen and publishes; the
	 * booth is fetched after the sign-in.
	 */
	@Test
	public void job49_sapeServiceAfterSignIn() {
		AppDriver d = signIn(app("萨佩商家").tap("发布服务"), "13800007901").type("sape_release_product_name", "女士套装")
				.type("sape_release_product_price", "3000").tapId("sape_release_product_type").tap("男士西装")
				.type("sape_release_product_desc", "羊毛面料").tap("发\t\t布");
		assertTrue(d.texts().toString(), d.shows("发布成功"));
		assertNotNull(d.standIn.find("products", "name", "女士套装"));
	}

	/** Job 50: an appointment booked again after an unpaid one is sent with one address. */
	@Test
	public void job50_sapeAppointmentBookedAgain() {
		AppDriver d = signedIn("萨佩", "13800007900", "萨佩").tap("萨佩西装定制店").tap("预约量体").tap("地址")
				.type("edit_order_name_context", "王芳").type("edit_order_phone_context", "13800007900")
				.type("edit_order_address_context", "深圳市福田区1号").tap("保存").tapId("sape_appointment_time").tap("确定")
				.tap("立即预约").tap("支付宝支付");
		assertEquals("订单支付失败", d.toast());
		d.tap("确定").tap("立即预约").tap("支付宝支付");
		JSONArray placed = orders(d, "7900", "<SECRET_KEY_60>");
		JSONObject order = placed.getJSONObject(placed.size() - 1);
		assertEquals(order.getString("addressJson"), 1, order.getJSONArray("addressJson").size());
	}

	/** Job 50: an order with its shop: "地图导航" guides to the shop's address. */
	@Test
	public void job50_sapeOrderNavigatesToShop() {
		AppDriver d = signedIn("萨佩", "13800007900", "萨佩");
		d.standIn.find("orders", "orderSerialNumber", "NO7603").put("supportOptions",
				new JSONObject().fluentPut("booth", d.standIn.find("booths", "id", 7301)).toJSONString());
		d.tap("订单中心").tap("NO7603").tap("地图导航");
		assertEquals(d.top().toString(), 30.58, d.top().getIntent().getDoubleExtra(SimpleNaviActivity.naviEndLatKey, 0), 0.001);
	}

	/** Job 50: an order the server no longer has opens as not fetched, not as an unpaid order. */
	@Test
	public void job50_sapeOrderStateRefused() {
		AppDriver d = signedIn("萨佩", "13800007900", "萨佩").tap("订单中心");
		d.standIn.list("orders").remove(d.standIn.find("orders", "orderSerialNumber", "NO7603"));
		d.tap("NO7603");
		assertTrue(d.texts().toString(), d.shows("订单详情获取失败"));
	}

	/** Job 50: an order without a shop opens without the shop's call and map links. */
	@Test
	public void job50_sapeOrderWithoutShop() {
		AppDriver d = signedIn("萨佩", "13800007900", "萨佩").tap("订单中心").tap("NO7603");
		assertTrue(d.texts().toString(), d.shows("上门量体") && !d.shows("地图导航"));
	}

	/** Job 51: the booths near the position, a booth with its group buys, a group buy's menu. */
	@Test
	public void job51_yixiangBrowse() {
		AppDriver d = app("易享").tap("附近商家");
		assertTrue(d.texts().toString(), d.shows("易享川菜馆") && d.shows("易享KTV") && d.shows("1.36km"));
		d.tap("易享川菜馆");
		assertTrue(d.texts().toString(), d.shows("¥68") && d.shows("川菜双人餐"));
		d.tap("川菜双人餐");
		assertTrue(d.texts().toString(), d.shows("水煮鱼") && d.shows("¥158.0") && d.shows("立即购买"));
	}

	/** Job 51: the recommend pager takes a new list of pages in place of the shown ones. */
	@Test
	public void job51_yixiangRecommendPagesAreReplaced() {
		AppDriver d = signIn(app("易享").tap("推荐有奖"), "13800007900");
		ViewPager pager = (ViewPager) d.current().findViewById(ResourceIndex.getResourceId("R.id.lable_ontitle_mViewPager"));
		YXRecommendFragment page = new YXRecommendFragment();
		((YXFragmentStatePagerAdapter) pager.getAdapter()).setFragments(new ArrayList<YXRecommendFragment>(List.of(page)));
		d.settle();
		assertTrue(page.isAdded());
		assertTrue(d.texts().toString(), d.shows("规则一"));
	}

	/** Job 52: the bought vouchers, one's code, the vouchers consumed, a code typed on the keypad. */
	@Test
	public void job52_yixiangVouchers() {
		AppDriver d = signedIn("易享", "13800007900", "券").tap("团购券");
		assertTrue(d.texts().toString(), d.shows("川菜双人餐") && d.shows("欢唱三小时"));
		d.tap("查看券码");
		assertTrue(d.texts().toString(), d.texts().stream().anyMatch(t -> t.matches("\\d{4}\t\\d{4}\t\\d{4}")));
		d.back().back().tap("消费记录");
		assertTrue(d.texts().toString(), d.shows("川菜双人餐"));
		d.back().tap("输入券码").tap("验证");
		assertEquals("", d.toast());
		d.tap("1").tap("2").tap("3").tap("4").tap("5").tap("验证");
		assertEquals("12345", d.toast());
	}

	/**
	 * Job 53: the merchant's ambassador page shows its own code and the membership's price; its own
	 * code is refused as referrer, another's binds; then it edits a booth (a missing branch name
	 * refused) with its services.
	 */
	@Test
	public void job53_yixiangMerchant() {
		AppDriver d = signedIn("易享", "13800007901", "商家中心").tap("推广大使");
		assertTrue(d.texts().toString(), d.shows("YX055307") && d.shows("99.0"));
		d.type("yx_asamember_people", "YX055307").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("绑定推荐人失败"));
		d.tap("确定").type("yx_asamember_people", "YX055300").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("绑定成功"));
		assertEquals("[7901]", d.standIn.find("sponsorships", "code", "YX055300").getString("members"));
		d.tap("确定").tap("商家管理").tap("易享川菜馆").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("请输入分店名称"));
		d.tap("确定").type("yx_release_booth_branch_name", "福田店").tapId("yx_release_booth_wifi").tap("有")
				.tapId("yx_release_booth_parking").tap("无").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("提交完成"));
		String props = d.standIn.find("booths", "id", 7302).getString("propertiesJson");
		assertTrue(props, props.contains("福田店"));
	}

	/** Job 54: pay at a booth near the position, 30% in points; Alipay answers unpaid. */
	@Test
	public void job54_quanminPayAtBooth() {
		AppDriver d = signedIn("全民免费", "13800007900", "全民免费").tap("附近商家").tap("全民洗车行").tap("优惠买单")
				.type("quanmin_maidan_total", "100");
		assertTrue(d.texts().toString(), d.shows("¥70") && d.texts().contains("30"));
		d.tap("确认买单");
		assertEquals("订单支付失败", d.toast());
		JSONArray placed = orders(d, "7900", "<SECRET_KEY_59>");
		JSONObject order = placed.getJSONObject(placed.size() - 1);
		assertEquals("7214", pid(order));
		assertEquals(200, order.getIntValue("paymentStatus"));
	}

	/**
	 * Job 55: a car cover (a missing plate refused; the commercial part off; four photos) is sent for
	 * a quote; a car cover appointment, and one for a new car without plates (empty forms refused);
	 * a life cover paid with points (a missing holder's name refused), then the policies: the one in
	 * force opens with the insurer's terms.
	 */
	@Test
	public void job55_quanminInsurance() throws Exception {
		AppDriver d = signedIn("全民免费", "13800007900", "保险").tap("车险投保").tapId("quanmin_chexian_ok");
		assertTrue(d.texts().toString(), d.shows("请输入车牌号码"));
		d.tap("确定").type("quanmin_chexian_car_number", "粤B12345").type("quanmin_chexian_owner_name", "王芳")
				.type("quanmin_chexian_brand_model", "朗逸").type("quanmin_chexian_vin_no", "LSVAB4187C2123456")
				.type("quanmin_chexian_engine_number", "E123456").tapId("quanmin_chexian_creation_date").tap("确定")
				.type("quanmin_chexian_owner_id", "440301199001011234").type("quanmin_chexian_owner_phone", "13800007900")
				.tapId("quanmin_chexian_ok").tapId("quanmin_chexian_2_city").tap("广东省").tap("深圳市")
				.tapId("chexian_2_jiaoqiang_date").tap("确定").tapId("shangye_tog_btn").tapId("chexian_2_ok");
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String photo : new String[] { "身份证正面", "银行卡", "行驶证正本", "行驶证副本" }) {
			d.tap(photo).tap("从相册中获取");
			// The gallery is outside the app: its answer comes back as the system gives it.
			ReflectionHelpers.callInstanceMethod(Activity.class, d.top(), "onActivityResult",
					ClassParameter.from(int.class, DazibaoModule.RESULT_LOAD_IMAGE),
					ClassParameter.from(int.class, Activity.RESULT_OK),
					ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(png))));
			d.settle().tapId("to_edit_crop");
		}
		d.tapId("quanmin_chexian_part3_ok");
		assertTrue(d.texts().toString(), d.shows("提交成功,请等待报价!"));
		JSONArray placed = orders(d, "7900", "<SECRET_KEY_59>");
		JSONObject car = placed.getJSONObject(placed.size() - 1);
		assertEquals("7222", pid(car));
		assertTrue(car.toString(), car.getJSONArray("images").getString(0).startsWith("/upload/"));
		assertTrue(car.toString(), car.getString("options").contains("粤B12345"));
		d.tap("确定").back().tap("预约车险").tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("请输入姓名"));
		d.tap("确定").type("quanmin_appoint_name_value", "王芳").type("quanmin_appoint_phone_value", "13800007900")
				.type("quanmin_appoint_carnumber_value", "粤B54321").tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("预约成功"));
		placed = orders(d, "7900", "<SECRET_KEY_59>");
		assertTrue(placed.toString(), placed.getJSONObject(placed.size() - 1).getString("options").contains("粤B54321"));
		d.tap("确定").tap("新车未上牌?").tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("请填写车主姓名"));
		d.tap("确定").type("quanmin_appoint_new_name_value", "王芳").type("quanmin_appoint_new_phone_value", "13800007900")
				.type("quanmin_appoint_new_date_value", "2026-12-01").type("quanmin_appoint_new_engine_value", "E9")
				.type("quanmin_appoint_new_chejia_value", "LSVAB4187C2999999").type("quanmin_appoint_new_type_value", "朗逸")
				.tap("立即预约");
		assertTrue(d.texts().toString(), d.shows("预约成功"));
		JSONObject newCar = orders(d, "7900", "<SECRET_KEY_59>").getJSONObject(placed.size());
		assertEquals("10", newCar.getString("paymentMode"));
		assertTrue(newCar.toString(), newCar.getString("options").contains("LSVAB4187C2999999"));
		d.tap("确定").back().tap("寿险").tap("立即投保").tap("立即支付");
		assertTrue(d.texts().toString(), d.shows("请输入投保人姓名"));
		d.tap("确定").type("quanmin_shouxian_part2_name", "王芳").type("quanmin_shouxian_part2_id", "440301199001011234")
				.type("quanmin_shouxian_part2_phone", "13800007900").type("quanmin_shouxian_part2_email", "wf@example.com")
				.type("quanmin_shouxian_part2_address", "深圳市福田区1号").tap("立即支付");
		assertTrue(d.texts().toString(), d.shows("兑换成功"));
		placed = orders(d, "7900", "<SECRET_KEY_59>");
		assertEquals("7224", pid(placed.getJSONObject(placed.size() - 1)));
		assertEquals(795, d.standIn.find("users", "id", 7900).getDoubleValue("points"), 0.001);
		// Both tabs' pages stand side by side: the policy in force is tapped by its term.
		d.tap("确定").back().tap("保单").tap("保障中").tap("2026-01-01~2026-12-31");
		assertTrue(d.texts().toString(), d.shows("PN7604") && d.shows("平安保险"));
	}

	/**
	 * Job 56: publish a machine for sale (a missing title refused); it shows in the list, nearby
	 * and among the user's own listings, where the user takes it down.
	 */
	@Test
	public void job56_jixieListings() {
		AppDriver d = signedIn("机械", "13800007900", "发布").tap("我要出售").tap("发\t布");
		assertTrue(d.texts().toString(), d.shows("请输入设备标题"));
		d.tap("确定").type("jx_chushou_name", "三一挖掘机转让").tapId("jx_chushou_jixing").tap("确定")
				.tapId("jx_chushou_pinpai").tap("确定").tapId("jx_chushou_size").tap("确定").tapId("jx_chushou_date")
				.tap("确定").tapId("jx_chushou_address").tap("深圳市").type("jx_chushou_xinghao", "SY215")
				.type("jx_chushou_price", "35").type("jx_chushou_lianxiren", "王芳").type("jx_chushou_phone", "13800007900")
				.type("jx_chushou_desc", "九成新").tap("发\t布");
		assertTrue(d.texts().toString(), d.shows("发布成功"));
		JSONObject listing = d.standIn.find("products", "name", "三一挖掘机转让");
		assertNotNull(listing);
		assertEquals("7900", listing.getString("owner"));
		d.tap("确定").tap("机械").tap("出售");
		assertTrue(d.texts().toString(), d.shows("三一挖掘机转让"));
		d.back().tap("附近机械");
		assertTrue(d.texts().toString(), d.shows("三一挖掘机转让") && !d.shows("柳工装载机出售"));
		d.back().tap("发布").tap("买卖发布").tap("出售");
		assertTrue(d.texts().toString(), d.shows("三一挖掘机转让") && !d.shows("徐工吊车出售"));
		d.tap("删除").tap("确定");
		assertEquals("删除成功", d.toast());
		assertEquals(null, d.standIn.find("products", "name", "三一挖掘机转让"));
	}

	/**
	 * Job 52: the delete key held on a typed code and its touch taken over by the screen (a cancel,
	 * not a lift) stops deleting, so the rest of the code stays.
	 */
	@Test
	public void job52_yixiangVoucherDeleteStopsOnCancel() {
		AppDriver d = signedIn("易享", "13800007900", "券").tap("输入券码").tap("1").tap("2").tap("3").tap("4").tap("5");
		View delete = d.current().findViewById(ResourceIndex.getResourceId("R.id.input_delete"));
		long t = SystemClock.uptimeMillis();
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		d.settle().tap("验证");
		assertEquals("1234", d.toast());
	}

	/** Job 53: an edited booth keeps its stored position; the device's later location fix leaves it. */
	@Test
	public void job53_yixiangBoothKeepsItsPosition() {
		AppDriver d = signedIn("易享", "13800007901", "商家中心").tap("商家管理").tap("易享川菜馆")
				.type("yx_release_booth_branch_name", "福田店").tapId("yx_release_booth_wifi").tap("有")
				.tapId("yx_release_booth_parking").tap("无").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("提交完成"));
		JSONObject address = d.standIn.find("booths", "id", 7302).getJSONArray("addresses").getJSONObject(0);
		assertEquals(22.541, address.getDoubleValue("latitude"), 0.000001);
		assertEquals(114.058, address.getDoubleValue("longitude"), 0.000001);
	}

	/** Job 53: a booth without a picture is given one from the gallery, and the picture is uploaded. */
	@Test
	public void job53_yixiangBoothGetsFirstPicture() throws Exception {
		AppDriver d = signedIn("易享", "13800007901", "商家中心");
		d.standIn.find("booths", "id", 7302).put("images", new JSONArray());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "booth.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		d.tap("商家管理").tap("易享川菜馆").tapId("yx_release_booth_img").tap("从相册中获取");
		ReflectionHelpers.callInstanceMethod(Activity.class, d.top(), "onActivityResult",
				ClassParameter.from(int.class, DazibaoModule.RESULT_LOAD_IMAGE),
				ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(png))));
		d.settle().tapId("to_edit_crop").type("yx_release_booth_branch_name", "福田店").tapId("yx_release_booth_wifi")
				.tap("有").tapId("yx_release_booth_parking").tap("无").tap("提\t\t交");
		assertTrue(d.texts().toString(), d.shows("提交完成"));
		assertEquals(1, d.standIn.find("booths", "id", 7302).getJSONArray("images").size());
	}
}
