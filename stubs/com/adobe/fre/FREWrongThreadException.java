// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
