/*
 * The concrete type of data comes from the return type of the WebService method that asked for it.
 */
package com.wellaren.remote.response;

/** The content web service's answer: success, a message when it fails, and the data. */
public class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}
