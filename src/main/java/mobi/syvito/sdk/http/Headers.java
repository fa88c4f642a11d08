/*
 * Stores headers as one flat array of alternating names and values, so pair i sits at slots 2i and
 * 2i+1. The Builder collects pairs in a list, and build copies that list into a new array, so
 * later Builder changes never reach a built Headers.
 */
package mobi.syvito.sdk.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Header names and values in the order they were added. Names are matched ignoring case.
 */
public class Headers {
	private final String[] namesAndValues;

	private Headers(List<String> namesAndValues) {
		this.namesAndValues = namesAndValues.toArray(new String[0]);
	}

	public int size() {
		return namesAndValues.length / 2;
	}

	public String name(int index) {
		return namesAndValues[index * 2];
	}

	public String value(int index) {
		return namesAndValues[index * 2 + 1];
	}

	/**
	 * The last value given for the name, or null.
	 */
	public String get(String name) {
		// Searching from the end makes the last value added for a name win over earlier ones.
		for (int i = size() - 1; i >= 0; i--) {
			if (name(i).equalsIgnoreCase(name)) {
				return value(i);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			sb.append(name(i)).append(": ").append(value(i)).append("\n");
		}
		return sb.toString();
	}

	public static class Builder {
		private final List<String> namesAndValues = new ArrayList<String>();

		/**
		 * A null value is kept as an empty one.
		 */
		public Builder add(String name, String value) {
			namesAndValues.add(name);
			namesAndValues.add(value == null ? "" : value);
			return this;
		}

		public Builder set(String name, String value) {
			removeAll(name);
			return add(name, value);
		}

		public Builder removeAll(String name) {
			for (int i = 0; i < namesAndValues.size(); i += 2) {
				if (name.equalsIgnoreCase(namesAndValues.get(i))) {
					namesAndValues.remove(i);
					namesAndValues.remove(i);
					// Stepping back by two makes the loop re-check slot i, which now holds the
					// pair that followed the removed one; [A,1,a,2] with "a" therefore drops both
					// pairs.
					i -= 2;
				}
			}
			return this;
		}

		public Headers build() {
			return new Headers(namesAndValues);
		}
	}
}
