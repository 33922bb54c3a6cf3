/*
 * Debounce checks with two independent timestamps, so two separate actions can each be throttled
 * on their own.
 */
package cn.com.pelribex.canyin7.utils;

public class RepeatCallGuard {
	private static long lastTimeA;
	private static long lastTimeB;
	public static boolean isRepeatedCall(long millistills){
		boolean isRepeatedCall =false;
		long now =System.currentTimeMillis();
		long time = now - lastTimeA;
		// A call counts as repeated only when it falls less than millistills after the last
		// accepted call. The timestamp only moves on accepted calls: with 500 ms, calls at 1000,
		// 1300 and 1600 give false, true, false.
		if(0<time && time<millistills){
			isRepeatedCall =true;
		}else{
			lastTimeA = now;
		}
		return isRepeatedCall;
	}
	
	public static boolean isRepeatedCallB(long millistills){
		boolean isRepeatedCall =false;
		long now =System.currentTimeMillis();
		long time = now - lastTimeB;
		if(0<time && time<millistills){
			isRepeatedCall =true;
		}else{
			lastTimeB = now;
		}
		return isRepeatedCall;
	}
}
