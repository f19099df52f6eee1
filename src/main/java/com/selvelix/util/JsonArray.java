/*
 * Subclasses org.json's JSONArray without adding or overriding any member.
 */
package com.selvelix.util;

import org.json.JSONArray;

public class JsonArray extends JSONArray {}
