/*
 * Process-wide singleton that hands out card request objects by card type name. The constructor
 * fills two maps. cardTypes maps chip names to preconfigured objects. cardCache holds
 * RequestMarker instances, seeded for the USERCARD group. getCard builds a cache key from the
 * command group and card type. On a miss it creates, caches and returns a StringRequest or
 * ProtocolCommand.
 */
package com.zalratec.sdk.core.manager.card;

import com.printer.message.UserCardHolder;
import com.printer.message.UserCardCode;
import com.printer.message.UserCardInt;
import com.printer.message.QueryRequest;
import com.printer.message.ProtocolCommand;
import com.printer.message.StringRequest;
import com.printer.message.RequestMarker;
import com.printer.message.UserCardName;
import com.printer.message.UserCardTag;

import java.util.HashMap;

public class CardManager {

	private  static CardManager instance = new CardManager();
	private  HashMap<String, Object> cardTypes = null;
	
	private HashMap<String, RequestMarker> cardCache ;
	
	/**
	 * Both maps must exist before the register methods run, because those methods write into them.
	 */
	protected CardManager() {
		cardCache = new HashMap<String, RequestMarker>();
		cardTypes = new HashMap<String, Object>();
		registerCardTypes();
		registerUserCards();
	}
	
	private void registerCardTypes() {
		cardTypes.put("CPU", new QueryRequest());
		
		cardTypes.put("AT102", new UserCardInt(4));
		cardTypes.put("SIM4442", new UserCardTag());
		cardTypes.put("SIM4428", new UserCardName());
		
		cardTypes.put("AT24C01", new UserCardCode(0));
		cardTypes.put("AT24C02", new UserCardCode(1));
		
		cardTypes.put("AT24C04", new UserCardCode(2));
		cardTypes.put("AT24C08", new UserCardCode(3));
		cardTypes.put("AT24C16", new UserCardCode(4));
		cardTypes.put("AT24C32", new UserCardCode(5));
		cardTypes.put("AT24C64", new UserCardCode(6));
		cardTypes.put("AT1608", new UserCardHolder());
		cardTypes.put("AT153", new UserCardHolder());
	}

	/**
	 * These entries use the bare card type as key, the same key getCard builds when the group is
	 * USERCARD, so those lookups hit the cache.
	 */
	private void registerUserCards() {
		cardCache.put("CPU", new StringRequest("USERCARD"));
		cardCache.put("PRO", new StringRequest("USERCARD"));
		cardCache.put("S50", new ProtocolCommand("USERCARD"));
		cardCache.put("S70", new ProtocolCommand("USERCARD"));
	}
	
	public static CardManager getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized because the single shared instance mutates cardCache on a miss. A null
	 * commandGroup throws NullPointerException from equals.
	 */
	public synchronized RequestMarker getCard(String commandGroup, String cardType) {
		// Example: ("USERCARD", "S50") gives key "S50", while ("PAY", "CPU") gives "PAY/CPU".
		String key =commandGroup.equals("USERCARD") ?  cardType :  commandGroup + "/" + cardType;
		RequestMarker card = cardCache.get(key);
		// CPU and PRO map to StringRequest, and S50 and S70 map to ProtocolCommand. Any other type
		// leaves card null, and that null is stored and returned.
		if(card == null) {
			if(cardType.equals("CPU")) {
				card = new StringRequest(commandGroup);
			} else if(cardType.equals("PRO")) {
				card = new StringRequest(commandGroup);				
			} else if(cardType.equals("S50")) {
				card = new ProtocolCommand(commandGroup);
			} else if(cardType.equals("S70")) {
				card = new ProtocolCommand(commandGroup);
			}
			cardCache.put(key, card);
		}
		return card;
	}
}
