/*
 * Logs out by calling clearAll on the shared ChatImageManager; it ignores its arguments and
 * returns null.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	注销
 *
 */
public final class LogoutFunction implements FREFunction {

	@Override
    public final FREObject call(FREContext context, FREObject[] args) 
    {
    	ChatImageManager.getInstance().clearAll();
        return null;
    }
}
