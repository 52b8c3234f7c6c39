/*
 * Process-wide singleton observable that passes each given string to its observers.
 */
package com.demo.YoutubeDownloader;

import java.util.Observable;

public class NewIntentObservable extends Observable{
	private static NewIntentObservable sInstance = new NewIntentObservable();
	public static NewIntentObservable getInstance(){
		return sInstance;
	}
	
	public void onNewIntent(String str){
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(str);
	}
}
