/*
 * An activity that loads the native ktales library when the class is first loaded, then forwards
 * start, resume and activity results to NativeInterface and FacebookManager. On a result,
 * NativeInterface gets the first try, the superclass handler runs only if it returns false, and
 * FacebookManager always sees the result afterward.
 */
package com.fentario.ktales.android.free;

import android.content.Intent;

import com.fentario.cags.fb.android.FacebookManager;
import com.fentario.cags.store.android.NativeInterface;

import net.sourceforge.valbero.android.Activity;

public class KingdomTales extends Activity {
	
    static {
        System.loadLibrary("ktales");
    }
	
	public void onStart() {
        super.onStart();
        NativeInterface.onStart();
    }
    
    public void onResume() {
        super.onResume();
        FacebookManager.onResume();
        NativeInterface.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Call the onActivityResult of April first 
        if (!NativeInterface.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        
        //Then for the facebook SDK activity
        FacebookManager.authorizeCallback(requestCode, resultCode, data);   
    }
}
