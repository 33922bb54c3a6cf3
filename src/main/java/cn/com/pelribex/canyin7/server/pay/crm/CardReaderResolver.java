/*
 * Maps the card-reader equipment code in the app settings to the Activity class that Crm7Fragment
 * starts for a card swipe. Codes 1, 2, 10, 4, 7, 8 and 11 each pick a PutDownCard variant, and any
 * other code falls back to PutDownCard.
 */
package cn.com.pelribex.canyin7.server.pay.crm;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.server.cardread.PutDownCard;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardCPOS;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardForWangPos;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardHezi;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardShanDe;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardUms;

/**
 * 按设置的刷卡设备类型选择刷卡页面
 */
class CardReaderResolver {
    /**
     * Fetched once, when the class is first loaded, but getEquipment is still read again on every
     * call.
     */
    private static AppSession settings = TCSLApplication.getInstance().getAppConfig();

    public static Class<?> getCardReaderClass() {
        int equipment = settings.getEquipment();

        if (equipment == 1) {
            return PutDownCard.class;
        } else if (equipment == 2 || equipment == 10) {
            return PutDownCardForWangPos.class;
        } else if (equipment == 4) {
            return PutDownCardHezi.class;
        } else if (equipment == 7) {
            return PutDownCardUms.class;
        } else if (equipment == 8) {
            return PutDownCardCPOS.class;
        } else if (equipment == 11) {
            return PutDownCardShanDe.class;
        }

        // Unlisted codes, for example 3 or 9, reach this line and get the same reader as code 1.
        return PutDownCard.class;
    }
}
