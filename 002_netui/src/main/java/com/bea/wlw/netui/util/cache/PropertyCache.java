package com.bea.wlw.netui.util.cache;

/**
 * A cache of a class's properties; its holders keep one but read nothing from it yet.
 */
public class PropertyCache
{
}
