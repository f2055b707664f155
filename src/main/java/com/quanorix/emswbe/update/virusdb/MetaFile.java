/*
 * Parses the update metafile, an INI-style text, into an immutable record of the remote database
 * version and download URL. parse reads the bytes line by line, fills fields from lines beginning
 * with platform, version, build, date, file and size, and stops at the first malformed one. The
 * result is null unless the [MOBILEDB] header line appeared and no line failed. The file URL may
 * be absolute, rooted at the update server, or relative to the metafile location.
 */
package com.quanorix.emswbe.update.virusdb;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;

public class MetaFile {
	private final String platform;
	private final int version;
	private final int build;
	private final Date date;
	private final URL url;
	private final URL metaUrl;
	private final int size;

	private MetaFile(String platform, int version, int build, Date date, URL url, URL metaUrl, int size) {
		this.platform = platform;
		this.version = version;
		this.build = build;
		this.date = date;
		this.url = url;
		this.metaUrl = metaUrl;
		this.size = size;
	}

	/**
	 * Returns null for null data, a read error, a failed key or a missing header, and lines with
	 * other keys are skipped; a non-numeric value in a version, build or size line makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	public static MetaFile parse(byte[] data, String metaUrl) {
		if (data == null) {
			return null;
		}

		String platform = "";
		int version = -1, build = -1, size = -1;
		Date date = null;
		URL url = null;

		boolean result = true;
		// the metafile is only valid when its [MOBILEDB] section header was found
		boolean headerFound = false;
		URL mu = null;

		BufferedReader reader = new BufferedReader(new StringReader(new String(data)));
		try {
			mu = new URL(metaUrl);
			do {
				String line = reader.readLine();
				if (line != null) {
					if (Tools.isBlank(line)) {
						continue;
					}
					if ("[MOBILEDB]".equals(line)) {
						headerFound = true;
						continue;
					}
					if (line.startsWith("platform")) {
						platform = getValue(line);
						if (platform == null) {
							result = false;
							break;
						}
						continue;
					}
					if (line.startsWith("version")) {
						version = getIntValue(line);
						if (version == -1) {
							result = false;
							break;
						}
						continue;
					}
					if (line.startsWith("build")) {
						build = getIntValue(line);
						if (build == -1) {
							result = false;
							break;
						}
						continue;
					}
					if (line.startsWith("date")) {
						String _date = getValue(line);
						if (_date == null) {
							result = false;
							break;
						}
						// The date value is only checked for presence; the stored date is the time
						// of parsing.
						date = new Date(System.currentTimeMillis());
						continue;
					}
					if (line.startsWith("file")) {
						String _url = getValue(line);
						if (_url == null) {
							result = false;
							break;
						}
						// A value containing "://" is taken as is, one starting with "/" and
						// longer than one character is appended to METAFILE_SERVER, and anything
						// else replaces "update.ver" in the metafile URL.
						try {
							if (isAbsoluteUrl(_url)) {
								url = new URL(_url);
							} else if (isRootRelative(_url)) {
								url = buildMetaUrl(_url);
							} else {
								url = resolveUrl(_url, mu);
							}
						} catch (Exception e) {
							result = false;
							break;
						}
						continue;
					}
					if (line.startsWith("size")) {
						size = getIntValue(line);
						if (size == -1) {
							result = false;
							break;
						}
						continue;
					}

				} else {
					break;
				}
			} while (result);
		} catch (IOException ex) {
			result = false;
			if (LogFile.loggingEnabled) {
				ex.printStackTrace();
			}
		}
		if (!result || !headerFound) {
			return null;
		}
		MetaFile m = new MetaFile(platform, version, build, date, url, mu, size);
		return m;
	}

	private static URL buildMetaUrl(String _url) {
		_url = MetaFileAction.METAFILE_SERVER + _url;
		URL result = null;
		try {
			result = new URL(_url);
		} catch (Exception e) {
		}
		return result;
	}

	private static URL resolveUrl(String relativeUrl, URL baseUrl) {
		// For example, a base ending in /mobile/ad/update.ver and the value db.up3 give a URL
		// ending in /mobile/ad/db.up3; a base without that text is left unchanged.
		String u = baseUrl.toString();
		u = u.replace("update.ver", relativeUrl); // replace

		URL result = null;
		try {
			result = new URL(u);
		} catch (Exception e) {
		}
		return result;
	}

	private static boolean isRootRelative(String url) {
		return (url != null && url.length() > 1 && url.startsWith("/"));
	}

	private static boolean isAbsoluteUrl(String url) {
		return url != null && url.contains("://");
	}

	private static String getValue(String line) {
		// The line must contain exactly one "="; "file=a=b" splits into three parts and yields
		// null, and "platform=" splits into one part and also yields null.
		String[] t = line.split("=");
		if (t.length != 2) {
			return null;
		}
		return t[1];
	}

	/**
	 * Same splitting rule; "version=" gives -1, so -1 doubles as the failure value and a literal
	 * "version=-1" is also treated as a failure by parse.
	 */
	private static int getIntValue(String line) {
		String[] t = line.split("=");
		if (t.length != 2) {
			return -1;
		}
		return Integer.parseInt(t[1]);
	}

	public int getVersion() {
		return version;
	}

	public URL getUrl() {
		return url;
	}
}
