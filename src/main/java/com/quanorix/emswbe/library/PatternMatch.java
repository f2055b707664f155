/*
 * Plain holder pairing a regex Pattern with start and end indexes.
 */
package com.quanorix.emswbe.library;

import java.util.regex.Pattern;

class PatternMatch {
	int startIndex;
	int endIndex;
	Pattern pattern;
}
