/*
 * Declares two no-argument callbacks, onCancel and onSure, that implementers supply to receive a
 * dialog's click results.
 */
package com.ralvador.photogenic.listener;

public interface DialogClickListener {
	public void onCancel();
	public void onSure();
}
