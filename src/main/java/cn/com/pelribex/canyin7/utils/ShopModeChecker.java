/*
 * Each check reads the equipment code again on every call. The AppSession reference, however, is
 * captured once when the class loads.
 */
package cn.com.pelribex.canyin7.utils;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLApplication;

// Checks of the configured equipment mode
public class ShopModeChecker {
	/**
	 * TCSLApplication.getInstance() must already return the application when this class is first
	 * used, or static initialization fails.
	 */
	private static AppSession shopConfig = TCSLApplication.getInstance().getAppConfig();
	
	public static boolean isSupportedMode(){
		int equipment = shopConfig.getEquipment();
		// Codes 1, 2, 4, 7, 8, 9, 10 and 11 are accepted; any other code, such as 0, 3, 5 or 6,
		// gives false.
		return equipment==1|| equipment==2|| equipment==4|| equipment==7 || equipment==8 ||equipment==9 ||equipment==11 || equipment==10;
	}
	public static boolean isMode1(){
		return shopConfig.getEquipment()==1;
	}
	public static boolean isMode2(){
		return shopConfig.getEquipment()==2;
	}
	public static boolean isMode4(){
		return shopConfig.getEquipment()==4;
	}
	public static boolean isMode7(){
		return shopConfig.getEquipment()==7;
	}
	public static boolean isMode8(){
		return shopConfig.getEquipment()==8;
	}
	public static boolean isMode9(){
		return shopConfig.getEquipment()==9;
	}
	public static boolean isMode10(){ return shopConfig.getEquipment()==10; }
	public static boolean isMode11(){ return shopConfig.getEquipment()==11; }
}
