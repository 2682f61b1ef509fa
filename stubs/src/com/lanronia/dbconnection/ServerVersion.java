/*
 * Stand-in for the connection layer's ServerVersion: a dotted version such as "10.2", ordered
 * numerically part by part. UNKNOWN orders below every known version.
 */
package com.lanronia.dbconnection;

import java.util.Arrays;

public class ServerVersion implements Comparable<ServerVersion> {

	public static final ServerVersion UNKNOWN = new ServerVersion(new int[0]);
	public static final ServerVersion V10_2 = new ServerVersion("10.2");
	public static final ServerVersion V11_0 = new ServerVersion("11.0");

	private final int[] parts;

	/** Parses the leading dotted numbers of the text, for example "11.2.0.4" or "15.0 (build 1)". */
	public ServerVersion(String version) {
		this(parse(version));
	}

	private ServerVersion(int[] parts) {
		this.parts = parts;
	}

	private static int[] parse(String version) {
		if (version == null) {
			return new int[0];
		}
		String digits = version.trim().replaceFirst("^([0-9]+(\\.[0-9]+)*).*$", "$1");
		if (!digits.matches("[0-9]+(\\.[0-9]+)*")) {
			return new int[0];
		}
		String[] texts = digits.split("\\.");
		int[] parts = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			parts[i] = Integer.parseInt(texts[i]);
		}
		// trailing zeros don't change a version: 10.2.0 equals 10.2
		int length = parts.length;
		while (length > 1 && parts[length - 1] == 0) {
			length--;
		}
		return Arrays.copyOf(parts, length);
	}

	@Override
	public int compareTo(ServerVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int mine = i < parts.length ? parts[i] : (parts.length == 0 ? -1 : 0);
			int theirs = i < other.parts.length ? other.parts[i] : (other.parts.length == 0 ? -1 : 0);
			if (mine != theirs) {
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServerVersion && Arrays.equals(parts, ((ServerVersion) o).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		if (parts.length == 0) {
			return "UNKNOWN";
		}
		StringBuilder text = new StringBuilder();
		for (int part : parts) {
			text.append(text.length() == 0 ? "" : ".").append(part);
		}
		return text.toString();
	}
}
