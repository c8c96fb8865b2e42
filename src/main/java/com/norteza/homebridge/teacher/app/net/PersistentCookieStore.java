/*
 * Implements java.net.CookieStore over one AppConfig text property. Each call loads the stored
 * lines into a map keyed by host, name, domain and path, dropping expired lines, then changes the
 * map and writes it all back. All public methods are synchronized, so load and save from two calls
 * on one instance cannot interleave. Expiry is stored as an absolute time in ms and turned back
 * into a max-age in seconds when cookies are rebuilt.
 */
package com.norteza.homebridge.teacher.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.norteza.homebridge.teacher.app.AppConfig;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies kept per host in the AppConfig property "cookie", one per line:
 * host, name, domain, path, value, version, expiry time in ms (-1 for a session cookie), tab separated.
 * The property is read on every call, so removing it clears the cookies.
 */
public class PersistentCookieStore implements CookieStore {
	private AppConfig config;

	public PersistentCookieStore(Context context) {
		config = AppConfig.getAppConfig(context);
	}

	/** key (host, name, domain, path) → stored line, expired lines dropped */
	private Map<String, String[]> load() {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		String s = config.get(AppConfig.CONF_COOKIE);
		if (TextUtils.isEmpty(s))
			return map;
		long now = System.currentTimeMillis();
		for (String line : s.split("\n")) {
			// The -1 limit keeps trailing empty fields, so a line with an empty path still splits
			// into 7 fields.
			String[] f = line.split("\t", -1);
			// Lines with any other field count, and expired lines, are left out, so the next save
			// drops them; for example, expiry 1000 with now at 2000 is dropped, while "-1" is
			// always kept.
			if (f.length == 7 && (f[6].equals("-1") || Long.parseLong(f[6]) > now))
				map.put(f[0] + "\t" + f[1] + "\t" + f[2] + "\t" + f[3], f);
		}
		return map;
	}

	private void save(Map<String, String[]> map) {
		StringBuilder sb = new StringBuilder();
		for (String[] f : map.values())
			sb.append(sb.length() > 0 ? "\n" : "").append(TextUtils.join("\t", f));
		config.set(AppConfig.CONF_COOKIE, sb.toString());
	}

	private static HttpCookie toCookie(String[] f) {
		HttpCookie c = new HttpCookie(f[1], f[4]);
		// An empty string stands for a null domain or path, matching how key writes them.
		c.setDomain(f[2].length() > 0 ? f[2] : null);
		c.setPath(f[3].length() > 0 ? f[3] : null);
		c.setVersion(Integer.parseInt(f[5]));
		// Remaining life in whole seconds; for example, an expiry 90000 ms after now gives a
		// max-age of 90.
		c.setMaxAge(f[6].equals("-1") ? -1 : (Long.parseLong(f[6]) - System.currentTimeMillis()) / 1000);
		return c;
	}

	private static String key(String host, HttpCookie c) {
		return host + "\t" + c.getName() + "\t" + (c.getDomain() == null ? "" : c.getDomain()) + "\t"
				+ (c.getPath() == null ? "" : c.getPath());
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		Map<String, String[]> map = load();
		String key = key(uri.getHost(), cookie);
		long maxAge = cookie.getMaxAge();
		// A max-age of 0 means delete, so the entry is removed rather than stored.
		if (maxAge == 0) {
			map.remove(key);
		} else {
			// For example, a max-age of 3600 becomes now plus 3600000 ms; a negative max-age marks
			// a session cookie and is stored as -1.
			String expiry = maxAge < 0 ? "-1" : String.valueOf(System.currentTimeMillis() + maxAge * 1000);
			// The four key fields are re-split from the key, and value, version and expiry are
			// appended, giving the seven fields that load expects.
			map.put(key, (key + "\t" + cookie.getValue() + "\t" + cookie.getVersion() + "\t" + expiry).split("\t", -1));
		}
		save(map);
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> list = new ArrayList<HttpCookie>();
		String host = uri.getHost();
		for (String[] f : load().values()) {
			// Matches cookies stored under this host, or cookies whose non-empty domain attribute
			// domain-matches the host.
			if (f[0].equalsIgnoreCase(host) || (f[2].length() > 0 && HttpCookie.domainMatches(f[2], host)))
				list.add(toCookie(f));
		}
		return list;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		List<HttpCookie> list = new ArrayList<HttpCookie>();
		for (String[] f : load().values())
			list.add(toCookie(f));
		return list;
	}

	@Override
	public synchronized List<URI> getURIs() {
		List<URI> list = new ArrayList<URI>();
		for (String[] f : load().values()) {
			// Only the host is stored, so every URI is rebuilt with the http scheme; a host with
			// several cookies is listed once.
			URI uri = URI.create("http://" + f[0]);
			if (!list.contains(uri))
				list.add(uri);
		}
		return list;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		Map<String, String[]> map = load();
		boolean removed = map.remove(key(uri.getHost(), cookie)) != null;
		// Saves even when nothing matched, which also writes back the expired lines dropped by
		// load.
		save(map);
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean any = !load().isEmpty();
		// Dropping the whole property clears all cookies. The result reports whether any unexpired
		// cookie was present.
		config.remove(AppConfig.CONF_COOKIE);
		return any;
	}
}
