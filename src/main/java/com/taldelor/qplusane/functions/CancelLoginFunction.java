/*
 * Cancels a login by releasing the shared ChatImageManager; it ignores its arguments and returns
 * null.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	取消登录
 *
 */
public final class CancelLoginFunction implements FREFunction {

	@Override
    public final FREObject call(FREContext context, FREObject[] args) 
    {
    	ChatImageManager.getInstance().release();
        return null;
    }
}
