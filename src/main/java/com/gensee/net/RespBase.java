/*
 * Base for response handlers. onResp records the HTTP status and, only for 200, passes the body to
 * the subclass's parseResultData, which can call parseData to turn JSON into respEntity with Gson.
 * getResultData then returns that entity, which is not replaced on a non-200 response or a failed
 * parse.
 */
package com.gensee.net;

import com.gensee.entity.BaseEntity;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

public abstract class RespBase
{
	private static final String TAG = "RespBase";
	private int httpResultCode;

	protected BaseEntity respEntity;

	public void onResp(HttpResult httpResult)
	{
		httpResultCode = httpResult.getResultCode();
		if(httpResultCode == HttpURLConnection.HTTP_OK)
		{
			parseResultData(httpResult.getResultValue());
		}
	}

	public abstract void parseResultData(String resultValue);
	
	public Object getResultData()
	{
		return respEntity;
	}
	public int getHttpResultCode()
	{
		return httpResultCode;
	}
	public void setHttpResultCode(int httpResultCode)
	{
		this.httpResultCode = httpResultCode;
	}
	public boolean isHttpResultOk()
	{
		return httpResultCode == HttpURLConnection.HTTP_OK;
	}
	@Override
	public String toString()
	{
		return "RespBase [httpResultCode=" + httpResultCode + "]";
	}
	
	protected void parseData(String resultValue, Class<?> className)
	{
		GenseeLog.i(TAG, "parseData resultValue = " + resultValue + " className = " + className.getSimpleName());
		try{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// className must be a BaseEntity subclass; a mismatch or malformed JSON is caught
			// below and leaves respEntity unchanged.
			respEntity = (BaseEntity)gson.fromJson(resultValue, className);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
