package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mm.sms.purchasesdk.common.PurchaseConfig;

/** SMSPurchase's own checks, run against the MM billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SMSPurchaseTest {
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final OnSMSPurchaseListener listener = new OnSMSPurchaseListener() {
		public void onInitFinish(int code) {
			results.add("init " + code + " on " + Thread.currentThread().getName());
		}

		public void onBillingFinish(int code, HashMap<String, String> result) {
			results.add("billing " + code + " " + result.get("Paycode") + " on " + Thread.currentThread().getName());
		}
	};
	private Activity activity;
	private SMSPurchase purchase;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(SMSPurchase.class, "instance", null);
		PurchaseConfig.finishRequest();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		purchase = SMSPurchase.getInstance();
		purchase.setAppInfo("300008000001", "KEY");
	}

	private void assertRefused(String message, ThrowingRunnable call) {
		Exception e = assertThrows(Exception.class, call);
		assertTrue(e.getMessage(), e.getMessage().startsWith(message));
	}

	@Test
	public void initAndOrderCompleteOnTheResponseThread() throws Exception {
		purchase.smsInit(activity, listener);
		assertEquals("init 100 on Response-thread", results.poll(10, TimeUnit.SECONDS));
		purchase.smsOrder(activity, "30000800000101", listener);
		assertEquals("billing 103 30000800000101 on Response-thread", results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void requestsWithoutActivityListenerOrPaycodeOrWithLongUserDataAreRefused() {
		assertRefused("invalid app parameter", () -> purchase.setAppInfo(" ", "KEY"));
		assertRefused("Context Object is null", () -> purchase.smsInit(RuntimeEnvironment.getApplication(), listener));
		assertRefused("OnPurchaseListener Object is null", () -> purchase.smsInit(activity, null));
		assertRefused("Context Object is null", () -> purchase.smsOrder(null, "30000800000101", listener));
		assertRefused("OnPurchaseListener Object is null", () -> purchase.smsOrder(activity, "30000800000101", null));
		assertRefused("Paycode is null", () -> purchase.smsOrder(activity, " ", listener));
		assertRefused("UserData Error!", () -> purchase.smsOrder(activity, "30000800000101", listener, "12345678901234567"));
		assertEquals(0, results.size());
	}

	@Test
	public void aRequestWhileAnotherIsBusyIsTurnedAway() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		purchase.responseHandler.post(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		purchase.smsOrder(activity, "30000800000101", listener, "1234567890123456");
		purchase.smsOrder(activity, "30000800000102", listener);
		assertEquals("尊敬的用户，已有其他支付请求正在发送。", ShadowToast.getTextOfLatestToast());
		release.countDown();
		assertEquals("billing 103 30000800000101 on Response-thread", results.poll(10, TimeUnit.SECONDS));
		assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));
	}
}
