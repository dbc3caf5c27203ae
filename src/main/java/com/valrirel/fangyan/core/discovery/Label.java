/*
 * Holds a label string with a count. Equality and hashing use only the label, so two instances
 * with the same text and different counts compare equal.
 */
package com.valrirel.fangyan.core.discovery;

public class Label {
	public String label;
	public int count;

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Label) {
			Label other = (Label) o;
			if (this.label == other.label || (this.label != null && this.label.equals(other.label))) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		if (label == null) {
			// A null label hashes like an empty label, so two equal null labels share a hash.
			return "".hashCode();
		}
		return label.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
