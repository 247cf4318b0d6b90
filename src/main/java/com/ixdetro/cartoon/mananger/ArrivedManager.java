/*
 * Holds at most one ArrivedBean in a process-wide singleton: setArrived stores it or, with null,
 * clears it, getArrived returns it, and isArrived reports whether one is held.
 */
package com.ixdetro.cartoon.mananger;

import com.ixdetro.cartoon.model.ArrivedBean;

public class ArrivedManager {
	private final static String tag = "ArrivedManager";
	private ArrivedBean mItem;

	private ArrivedManager(){}
	
	public static boolean isArrived(){
		return ArrivedManager.getInstance().isArrivedPrivate();
	}
	
	public static ArrivedBean getArrived(){
		return ArrivedManager.getInstance().getArrivedPrivate();
	}
	
	public static void setArrived(ArrivedBean item){
		ArrivedManager.getInstance().setArrivedPrivate(item);
	}
	
	private ArrivedBean getArrivedPrivate(){
		return mItem;
	}
	
	private void setArrivedPrivate(ArrivedBean item){
		mItem = item;
	}
	
	private boolean isArrivedPrivate(){
		return mItem != null;
	}

	private static ArrivedManager getInstance(){
		return ArrivedManagerHolder.sInstance;
	}
	
	/**
	 * Created on the first getInstance call, when this holder class is loaded.
	 */
	private static class ArrivedManagerHolder{
		public final static ArrivedManager sInstance = new ArrivedManager(); 
	}
}
