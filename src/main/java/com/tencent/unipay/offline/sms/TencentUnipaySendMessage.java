package com.tencent.unipay.offline.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide singleton queue of SMS sends. Each send's status comes back as the smssendrecover
 * broadcast to recoverReceiver.
 */
public class TencentUnipaySendMessage
{
  private static TencentUnipaySendMessage instance = null;
  ITencentUnipaySMSObserver smsObserver = null;
  /**
   * In milliseconds. It is passed with a 1000 ms tick to the timer started after each send.
   */
  public int TIMEOUT = 30000;
  SendTimeoutTimer sendTimer;
  boolean sendInProgress = false;
  HashMap sendMarks = null;
  ArrayList taskQueue = null;
  private BroadcastReceiver recoverReceiver = new SmsSendReceiver(this);

  static void setSendInProgress(TencentUnipaySendMessage message, boolean value) {
    message.sendInProgress = true;
  }

  public static TencentUnipaySendMessage getInstance()
  {
    if (instance == null) {
      instance = new TencentUnipaySendMessage();
    }
    return instance;
  }

  /**
   * Sends only the head of the queue without removing it here. Nothing happens when the queue is
   * empty.
   */
  public void SendSMS() {
    TencentUnipaySendMessage$SMSTask task = new TencentUnipaySendMessage$SMSTask();

    if (this.taskQueue.size() > 0)
    {
      task = (TencentUnipaySendMessage$SMSTask)this.taskQueue.get(0);
      String number = task.number;
      String text = task.text;
      String mark = task.mark;
      // The mark is recorded before sending, so it remains in sendMarks even if the send throws.
      this.sendMarks.put(mark, Integer.valueOf(1));
      try
      {
        Intent it = new Intent("com.tencent.unipay.offline.smssendrecover");
        // The same Intent and request code give back the same PendingIntent, so every send shares
        // one status broadcast.
        PendingIntent pt = PendingIntent.getBroadcast(TencentUnipayAPI.fromActivity, 0, it, 0);
        SmsManager smss = SmsManager.getDefault();
        smss.sendTextMessage(number, null, text, pt, null);
        TencentUnipayLog.i("TencentUnipay", "call the sms send fun number = " + number + "text=" + text + "mark=");

        this.sendTimer = new SendTimeoutTimer(this, this.TIMEOUT, 1000L);
        this.sendInProgress = false;
        this.sendTimer.start();
      }
      catch (Exception e) {
        TencentUnipayLog.i("TencentUnipay", "send number = " + number + "content=" + text + "error, uses permission SEND_SMS", e);
      }
    }
  }

  public void addSMSTask(TencentUnipaySendMessage$SMSTask task) {
    this.taskQueue.add(task);
  }

  public void destroy() {
    if (this.taskQueue.size() > 0) {
      this.taskQueue.clear();
    }
    try
    {
      // An unregister that throws, for example when the receiver is already unregistered, is
      // swallowed.
      if (this.recoverReceiver != null)
        TencentUnipayAPI.fromActivity.unregisterReceiver(this.recoverReceiver);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Registers the receiver here, so the first getInstance call must come after
   * TencentUnipayAPI.fromActivity is set.
   */
  private TencentUnipaySendMessage() {
    this.sendMarks = new HashMap();
    this.taskQueue = new ArrayList();
    TencentUnipayAPI.fromActivity.registerReceiver(this.recoverReceiver, new IntentFilter("com.tencent.unipay.offline.smssendrecover"));
  }

  /**
   * Only one observer is kept; a later call replaces the earlier one.
   */
  public void registerObserver(ITencentUnipaySMSObserver smsObserver) {
    this.smsObserver = smsObserver;
  }
}
