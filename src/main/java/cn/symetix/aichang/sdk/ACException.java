/*
 * Checked error of the SDK. KShareApplication throws it when it is used before
 * ACContext.initContext has given it the Application ("not init context"), so every caller that
 * reaches the application singleton has to handle it.
 */
package cn.symetix.aichang.sdk;

public class ACException extends Exception {

	private static final long serialVersionUID = 1L;

	public ACException(String message) {
		super(message);
	}
}
