// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

/** A value passed between the host and the library: an int, a boolean, a String, or a bitmap. */
public class FREObject {
	private final Object value;

	protected FREObject(Object value) {
		this.value = value;
	}

	/**
	 * Never throws in this stub; AIR throws it off the function's calling thread.
	 */
	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** Host side: the value that this object holds. */
	public Object getValue() {
		return value;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return (Integer) as(Integer.class);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return (String) as(String.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return (Boolean) as(Boolean.class);
	}

	private Object as(Class<?> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException();
		}
		return value;
	}
}
