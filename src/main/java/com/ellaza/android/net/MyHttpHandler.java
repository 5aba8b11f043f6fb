/*
 * Adapts the HttpHandler superclass to a simpler calling style: an integer selects GET or POST, a
 * string body is turned into bytes, and header and cache settings are passed up to the superclass.
 * Several setters have empty bodies, and the nested listener implements each callback as a no-op.
 */
package com.ellaza.android.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * 自定义封装HttpHandlerDemo
 */

public class MyHttpHandler extends HttpHandler
{
    /**
     * Tag passed to the superclass constructor by every instance.
     */
    private static final String TASK_TAG = "MapbarNaviTask";
    
    public MyHttpHandler(Context context)
    {
        // The boolean is handed to the two-argument constructor, which does not pass it on.
        this(context, false);
    }
    
    public MyHttpHandler(Context context, boolean enableNet)
    {
        super(TASK_TAG, context);
        setUserAgent("MapbarNavi 1.0");
    }
    
    public void setRequest(String urlStr, int requestType)
    {
        // Only 1 selects POST. For example, setRequest(url, 1) sends POST, while 0, 2 or any other
        // value keeps GET.
        HttpRequestType reqType = HttpRequestType.GET;
        if (requestType == 1)
        {
            reqType = HttpRequestType.POST;
        }
        super.setRequest(urlStr, reqType);
    }
    
    public void setUserAgent(String userAgent)
    {
    }
    
    @Override
    public void setCache(boolean useCache, CacheType type)
    {
        // Only the cache type reaches the superclass; the useCache flag is not passed on.
        super.setCache(type);
    }
    
    public void setReadForOutset(boolean isReadForOutset)
    {
    }
    
    public void setReadLen(int len)
    {
    }
    
    public void setFileOutputStream(FileOutputStream fileOutputStream)
    {
    }
    
    public void addHeader(String key, String value)
    {
        // Forwards to the superclass setHeader.
        super.setHeader(key, value);
    }
    
    public void setContentType(String contentType)
    {
    }
    
    public void setPostData(String postString)
    {
        // getBytes() with no argument encodes with the platform default charset, and a null
        // postString throws NullPointerException here.
        super.setPostData(postString.getBytes());
    }
    
    public void addPostFile(String elementName, File file)
    {
    }
    
    public void addPostMultiPartStr(String key, String value)
    {
    }
    
    public static class SampleHttpHandlerListener implements HttpHandlerListener
    {
        public void onHeaderResponse(Header[] headers, String url)
        {
        }
        
        @Override
        public void onResponse(int code, String codeLine, byte[] buffer)
        {
        }
        
        public void onReadResponse(int fullLen)
        {
        }
    }
}
