/*
 * Picks a reader from the equipment type in the app config, and hands the box reader the pay
 * config and the box merchant number.
 */
package cn.com.pelribex.canyin7.card;

import android.content.Context;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.pay.utils.PayConfig;

/**
 * 按设备类型创建读卡器: 4 盒子(iboxpay), 其它为设备自带读卡器(CPOS)
 */
public class CardReaderFactory {

    public static CardReader create(Context context) {
        AppSession session = TCSLApplication.getInstance().getAppConfig();
        if (session.getEquipment() == 4) {
            return new IboxCardReader(context, PayConfig.config, session.getHeziMerchantNum());
        }
        // Every other type, including ones isCardReaderSupported rejects, gets a DeviceCardReader.
        return new DeviceCardReader(context);
    }
}
