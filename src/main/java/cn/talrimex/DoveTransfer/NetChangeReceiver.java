/*
 * Single-method callback interface; implementers put their reaction in onChange, which takes no
 * arguments and returns nothing.
 */
package cn.talrimex.DoveTransfer;

public interface NetChangeReceiver {
	
	public abstract void onChange();
}
