package com.fenvovel.framework.comm;

import com.fenvovel.comm.RequestJob;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.thread.Task;

/**
 * Holds the data of a single server request.
 * 
 */
public class RequestInfo {
	/**
	 * -1 is only the field default; the constructor always overwrites it.
	 */
	public int id = -1;
	public byte type;
	public byte[] payload;
	public ModuleNotifier module;
	public RequestJob request;
	
	/**
	 * Constructs RequestInfo instance.
	 * 
	 * @param id			sequence id
	 * @param type			request type
	 * @param payload		payload
	 * @param module		module notifier
	 * @param request		request job
	 */
	public RequestInfo(int id, byte type, byte[] payload, ModuleNotifier module, RequestJob request) {
		this.id = id;
		this.type = type;
		this.payload = payload;
		this.module = module;
		this.request = request;
	}
	
	/**
	 * Gets request type.
	 * 
	 * @return				request type
	 */
	public byte getType() {
		return this.type;
	}

	/**
	 * Sets the request type.
	 * 
	 * @param type			request type
	 */
	public void setType(byte type) {
		this.type = type;
	}
	
	/**
	 * Sets response payload.
	 * 
	 * @param payload		response payload
	 */
	public void setPayload(byte[] payload) {
		// Holds the response; the request bytes stay on the job and are read through
		// getRequestData.
		this.payload = payload;
	}
	
	/**
	 * Gets response payload.
	 * @return				response payload
	 */
	public byte[] getPayload() {
		return this.payload;
	}
	
	/**
	 * Gets sequence id.
	 * 
	 * @return				sequence id
	 */
	public int getId() {
		return this.id;
	}
	
	/**
	 * Gets module notifier.
	 * @return				module notifier
	 */
	public ModuleNotifier getModule() {
		return this.module;
	}
	
	/**
	 * Gets request job.
	 * @return				request job
	 */
	public Task getRequest() {
		// Returns the job typed as its Task supertype.
		return this.request;
	}
	
	/**
	 * Gets the payload of the request job.
	 * @return				request payload
	 */
	public byte[] getRequestData() {
		// Requires a non-null job; built without one, this throws NullPointerException.
		return this.request.payload;
	}
}
