// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

/** Entry point that the host runtime instantiates: initialize(), then createContext(type). */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
