package com.bea.wlw.netui.util.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A map that many threads read while few write.
 */
public class ConcurrentReaderHashMap
    extends ConcurrentHashMap
{
}
