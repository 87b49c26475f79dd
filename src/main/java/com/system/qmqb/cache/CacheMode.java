package com.system.qmqb.cache;

/**
 * 请求的缓存方式
 */
public enum CacheMode {
    /** 不读也不写缓存 */
    DEFAULT,
    /** 不使用缓存 */
    NO_CACHE,
    /** 先回调缓存(有的话)，再请求网络，网络数据写入缓存 */
    FIRST_CACHE_THEN_REQUEST
}
