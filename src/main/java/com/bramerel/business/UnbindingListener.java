/*
 * Callback that UnbindingDialog calls when its confirm button is pressed.
 */
package com.bramerel.business;

public interface UnbindingListener {
	
	public void Unbinding();
}
