/*
 * Builds request URLs for the different kinds of service call. Each builder first looks up a root
 * URL by kind in the wrapped node's `urls` list and then appends query parameters to it. When the
 * root is missing or the argument is null, the builder returns null. The command URL is the only
 * exception: it falls back to a built-in default and then adds the node's `id`.
 */
package unnamed;

public class UrlBuilder extends ElementWrapper {
	
	
	public UrlBuilder(JsonObject node) {
		super(node);		
	}
	
	/**
	 * Walks the array `s` inside the node's `urls` object and returns the value of the first entry
	 * that has the key `type`. It returns null when `urls`, the array or every matching key is
	 * absent.
	 */
	public String findUrl(String type) {
		JsonObject urls = node.getObject("urls");
		if (urls != null) {
			ElementList urlList = urls.getArray("s");
			if (urlList != null) {
				for (int i = 0; i < urlList.size(); i++) {
					JsonString candidate = urlList.getObject(i).getString(type);
					if (candidate != null) {
						return candidate.getValue();
					}
				}
			}
		}
		return null;
	}
	
	public String buildAlertUrl(String zip) {
		if (zip == null)
			return null;
		String rootUrl = findUrl("alert");
		if (rootUrl == null)
			return null;
		// The root URL is used exactly as found, so any `?` or `&` separator must already be at
		// its end.
		return rootUrl + "ZipCode" + "=" + zip; 
	}
	
	public String buildCityUrl(String cityName) {
		if (cityName == null)
			return null;
		String rootUrl = findUrl("city");
		if (rootUrl == null)
			return null;
		return rootUrl + "ss" + "=" + encodeSpaces(cityName); 
	}
	
	/**
	 * Replaces spaces with `%20` by copying each run of non-space text followed by one `%20`. For
	 * example, "San Jose" gives "San%20Jose". A run of spaces collapses to a single `%20`, leading
	 * spaces are dropped, and an empty string gives an empty string.
	 */
	private static String encodeSpaces(String orig) {
	    String dest = "";
	    int prev = 0;
	    int cur = 0;
	    int len = orig.length();

	    while (cur < len) {
	        if (' ' == orig.charAt(cur)) {
	            // When `prev` equals `cur`, nothing has been copied since the last space (or the
	            // start of the string), so no extra `%20` is emitted.
	            if (prev != cur) {
	                dest += orig.substring(prev, cur);
	                dest += "%20";
	            }

	            prev = cur + 1;
	        }

	        cur++;
	    }

	    // This copies the text after the last space, which the loop itself never flushes.
	    if (prev < cur) {
	        dest += orig.substring(prev, cur);
	    }
	    
	    return dest;
	}
	
	/**
	 * Example: a root of "R", metric true and code "X" give "Runits=1&sid=X"; when metric is false
	 * the value is 0 instead of 1.
	 */
	public String buildLiveUrl(boolean metric, String code) {
		if (code == null)
			return null;
		String rootUrl = findUrl("live");
		if (rootUrl == null)
			return null;
		String returnUrl;
		if (metric)
			returnUrl = rootUrl + "units" + "=" + "1" + "&";
		else
			returnUrl = rootUrl + "units" + "=" + "0" + "&";
		returnUrl += "sid" +"=" + code;
		return returnUrl;
	}
	
	/**
	 * Both branches append `id=<value>` only when the node carries an `id` string; otherwise the
	 * URL is returned without it.
	 */
	public String buildCommandUrl() {
		String returnValue = findUrl("command");
		//if we can't find a command url, fall back to the built-in default
		if (returnValue == null) {
			returnValue = "http://config.example/default.aspx?app=APP_ID&version=0.0.0.2&format=1&";
			JsonString idElem = node.getString("id");
			String id = null;
			if (idElem != null)
				id = idElem.getValue();
			if (id != null)
			{
				returnValue += "id" + "=" + id;
			}
		} else {
			//fixup the command with the id
			JsonString idElem = node.getString("id");
			String id = null;
			if (idElem != null)
				id = idElem.getValue();
			if (id != null)
			{
				returnValue += "id" + "=" + id;
			}			
		} 
		return returnValue;
	}
		
	public String buildForecastUrl(boolean metric, boolean isCity, String name) {
		if (name == null)
			return null;
		String rootUrl = findUrl("forecast");
		if (rootUrl == null)
			return null;
		String returnUrl;
		if (metric)
			returnUrl = rootUrl + "units" + "=" + "1" + "&";
		else
			returnUrl = rootUrl + "units" + "=" + "0" + "&";
		if (isCity)
			returnUrl += "city" + "=" + name; 
		else
			returnUrl += "zip" + "=" + name;
		return returnUrl;
	}
	
	public String buildStationUrl(boolean isCity, String name) {
		if (name == null)
			return null;
		String rootUrl = findUrl("station");
		if (rootUrl == null)
			return null;
		String returnUrl;
		if (isCity)
			returnUrl = rootUrl + "city" + "=" + name; 
		else
			returnUrl = rootUrl + "zip" + "=" + name;
		return returnUrl;
	}
}
