/*
 * Marker type the five event enums implement, so encodeEvent and dispatch accept any of them.
 */
package com.taldelor.qplusane.events;

public interface EventType
{
}
