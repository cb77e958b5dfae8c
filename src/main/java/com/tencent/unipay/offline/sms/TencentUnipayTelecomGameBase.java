package com.tencent.unipay.offline.sms;

import cn.egame.terminal.smspay.EgamePay;
import cn.egame.terminal.smspay.EgamePayListener;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;

public class TencentUnipayTelecomGameBase
{
  private static TencentUnipayTelecomGameBase instance = null;
  /**
   * One listener per instance, shared by every pay call.
   */
  protected EgamePayListener egameListener = new EgamePayCallbackListener(this);

  public static TencentUnipayTelecomGameBase getInstance() {
    if (instance == null) {
      instance = new TencentUnipayTelecomGameBase();
    }
    return instance;
  }

  public void telecomPaySMS() {
    String feecode = TencentUnipayDataInterface.singleton().getOfferId();
    String egameName = TencentUnipayDataInterface.singleton().getGameId();
    String egameType = TencentUnipayDataInterface.singleton().getDevType();
    String point = TencentUnipayDataInterface.singleton().getGoodsId();
    // Fields are joined with "|" as offer id, game id, goods id, dev type, for example
    // "F1|G|P3|T". A null field appears as "null".
    String transInfo = feecode + "|" + egameName + "|" + point + "|" + egameType;
    EgamePay.pay(TencentUnipayAPI.fromActivity, point, transInfo, this.egameListener);
  }
}
