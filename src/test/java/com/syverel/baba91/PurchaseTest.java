package com.syverel.baba91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.Telecom.TelecomHelper;
import com.syverel.ThirdSDK.Unicom.UnicomHelper;
import com.unicom.dcLoader.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import mm.sms.purchasesdk.common.PurchaseConfig;

/** In-app purchases: from SetSmsEnabled and MakePay through the carrier's channel to the game. */
public class PurchaseTest extends AppHarness {

	@After
	public void unpaid() {
		Utils.getInstances().setPaid(false);
		EgamePay.setPaid(false);
		GameInterface.setPaid(false);
		PurchaseConfig.setPaid(false);
	}

	private void pay(String itemID, String expected) throws InterruptedException {
		activity.MakePay(itemID);
		idleUntilUnity(expected);
		assertEquals(expected, unity().get(unity().size() - 1));
	}

	@Test
	public void unicomPaysWhenPaidAndFailsOtherwise() throws Exception {
		start("46001");
		activity.SetSmsEnabled("0:1:0:0:0");
		pay("100005", "Platform.OnPurchaseFailed(100005)");
		Utils.getInstances().setPaid(true);
		pay("100006", "Platform.OnPurchaseSucceeded(100006)");
		assertTrue(logged(Utils.TAG, "pay 027"));
	}

	@Test
	public void telecomPaysWhenPaidAndFailsOtherwiseButNeverSellsItem100051() throws Exception {
		start("46003");
		activity.SetSmsEnabled("0:0:1:0:0");
		activity.SetChannelTele("80010");
		pay("100005", "Platform.OnPurchaseFailed(100005)");
		EgamePay.setPaid(true);
		pay("100007", "Platform.OnPurchaseSucceeded(100007)");
		assertTrue(logged(EgamePay.TAG, "toolsAlias=113455"));
		assertTrue(logged(activity.getPackageName(), "channel = 80010"));

		pay("100051", "Platform.OnPurchaseFailed(100051)");
		assertEquals("计费点暂未开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cmccGameBasePaysWhenPaidAndFailsOtherwise() throws Exception {
		start("46000");
		activity.SetSmsEnabled("1:0:0:1:0");
		assertTrue(logged(GameInterface.TAG, "initializeApp"));
		pay("100005", "Platform.OnPurchaseFailed(100005)");
		GameInterface.setPaid(true);
		pay("100050", "Platform.OnPurchaseSucceeded(100050)");
		assertTrue(logged(GameInterface.TAG, "doBilling 011"));
	}

	@Test
	public void mobileMMPaysWhenPaidAndFailsOtherwise() throws Exception {
		start("46000");
		activity.SetSmsEnabled("0:0:0:1:0");
		idleUntil(() -> logged(activity.getPackageName(), "mm init = 100"));
		assertTrue(logged(activity.getPackageName(), "mm init = 100"));
		pay("100005", "Platform.OnPurchaseFailed(100005)");
		assertTrue(logged("PurchaseTask", "Paycode=MM_APP_ID_PLACEHOLDER018"));
		PurchaseConfig.setPaid(true);
		pay("100013", "Platform.OnPurchaseSucceeded(100013)");
	}

	@Test
	public void withoutAChannelForTheCarrierTheItemIsNotOnSale() throws Exception {
		start("46001");
		activity.SetSmsEnabled("1:0:1:1:1");
		pay("100005", "Platform.OnPurchaseFailed(100005)");
		assertEquals("计费点暂未开放", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Platform.OnPurchaseFailed(100005)"), unity());
	}

	@Test
	public void simOperatorCodesGiveThePurchaseType() {
		start("");
		String[][] cases = {{"46000", "cmcc"}, {"46002", "cmcc"}, {"46007", "cmcc"}, {"46001", "unicom"}, {"46006", "unicom"},
				{"46003", "tele"}, {"46005", "tele"}, {"46011", "other"}, {"", "other"}};
		for (String[] c : cases) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(c[0]);
			ThirdSDKHelper.Instance().InitThirdSDK(activity);
			assertEquals(c[0], c[1], activity.GetPurchaseType());
		}
	}

	@Test
	public void unicomResultCodes() {
		start("46001");
		UnicomHelper unicom = UnicomHelper.Instance();
		int[] flags = {9, 15, 2, 3, 1};
		for (int i = 0; i < flags.length; i++) {
			ReflectionHelpers.setField(unicom, "GitemID", "10000" + i);
			unicom.PayResult("018", flags[i], "");
		}
		assertEquals(Arrays.asList("Platform.OnPurchaseSucceeded(100000)", "Platform.OnPurchaseSucceeded(100001)",
				"Platform.OnPurchaseFailed(100002)", "Platform.OnPurchaseCancelled(100003)"), unity());
	}

	@Test
	public void itemIdByBillingIndex() {
		assertEquals("100051", UnicomHelper.Instance().GetItemIdByBillingIndex("012"));
		assertEquals("", UnicomHelper.Instance().GetItemIdByBillingIndex("140514034810"));
		assertEquals("100050", TelecomHelper.Instance().GetItemIdByBillingIndex("148145"));
		assertEquals("", TelecomHelper.Instance().GetItemIdByBillingIndex("999999"));
	}
}
