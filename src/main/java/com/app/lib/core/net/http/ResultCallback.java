package com.app.lib.core.net.http;

import org.apache.http.HttpEntity;

/**
 * Receives a request's outcome; consumeEntity reads a 200 body, and returning false fails that
 * attempt.
 */
public abstract interface ResultCallback
{
  public abstract void onSuccess();
  
  public abstract void onFailure(int paramInt);
  
  public abstract boolean consumeEntity(HttpEntity paramHttpEntity);
}
