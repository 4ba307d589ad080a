/*
 * Stand-in (stubs/) for the report engine's property bag, written for Red Kite from its callers:
 * named values kept in the order they were put.
 */
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.LinkedHashMap;

public class PropertyBag extends LinkedHashMap<String, Object>
{
}
