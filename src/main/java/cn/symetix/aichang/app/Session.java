/*
 * Holds the account the live rooms act as. The SDK has no sign-in of its own (signing in belongs
 * to the aichang app, which KShareUtil.processAnonymous offers to install), so the current account
 * is the anonymous one: uid "-1", which User.isAnonymous and Account.isAnonymous recognise, and a
 * guest nickname. updateAccount builds it afresh; the room calls it while the account is anonymous.
 */
package cn.symetix.aichang.app;

import com.garretra.kshare.requestobjs.Account;

public class Session {

	private static Session sSharedSession = null;

	private Account mCurrentAccount = null;

	private Session() {
		updateAccount();
	}

	public static synchronized Session getSharedSession() {
		if (sSharedSession == null) {
			sSharedSession = new Session();
		}
		return sSharedSession;
	}

	public static Account getCurrentAccount() {
		return getSharedSession().mCurrentAccount;
	}

	public void updateAccount() {
		Account account = new Account();
		account.userId = Account.ANONYMOUS_UID;
		account.nickname = "游客";
		mCurrentAccount = account;
	}
}
