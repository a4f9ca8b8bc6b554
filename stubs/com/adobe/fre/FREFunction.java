// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

/** A function that the host calls by name through FREContext.getFunctions(). */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
