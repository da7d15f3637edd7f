/*
 * A process-wide singleton, created lazily with double-checked locking on the volatile instance,
 * that maps local ids to EgoAccount objects. The map is a static HashMap without locking, and
 * putting the same id again replaces the earlier account.
 */
package com.alibaba.mobileim.channel;

import java.util.HashMap;

public class EgoAccountHolder {
	
	public static volatile EgoAccountHolder mInstance = null;
	private static HashMap<String, EgoAccount> mEgoAccountMap = new HashMap<String, EgoAccount>();
	
	public static EgoAccountHolder getInstance(){
		if (mInstance == null) {
			synchronized (EgoAccountHolder.class) {
				if (mInstance == null) {
					mInstance = new EgoAccountHolder();
				}
			}
		}
		return mInstance;
	}
	
	public EgoAccount getEgoAccount(String lid) {
		// Returns null for an id that was never put.
		EgoAccount egoAccount = mEgoAccountMap.get(lid);
		if (egoAccount == null){
			egoAccount = null;
		}
		return egoAccount;
	}
	
	public void putEgoAccount(String lid, EgoAccount egoAccount) {
		mEgoAccountMap.put(lid, egoAccount);
	}

}
