package com.gensee.eschool.api;

/**
 * 页面通过 window.GSEClassApi.invoke(json) 调用的接口
 */
public interface IGSEClassApi {

    String invoke(String param);
}
