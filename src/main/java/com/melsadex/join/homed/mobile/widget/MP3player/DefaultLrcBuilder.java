package com.melsadex.join.homed.mobile.widget.MP3player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: each line starts with one or more [mm:ss], [mm:ss.xx] or [mm:ss.xxx] tags,
 * followed by the words that are sung from each of those times. Lines without a time tag, such
 * as [ti:...] headers, are skipped. The rows come back sorted by time.
 */
public class DefaultLrcBuilder implements ILrcBuilder {
	private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

	@Override
	public List<LrcRow> getLrcRows(String rawLrc) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (rawLrc == null) {
			return rows;
		}
		for (String line : rawLrc.split("\r?\n")) {
			Matcher m = TAG.matcher(line);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find() && m.start() == end) {
				// For example, 01:02.5 is 62.5 seconds, 62500 ms.
				times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
				end = m.end();
			}
			String text = line.substring(end).trim();
			for (Long time : times) {
				rows.add(new LrcRow(time, text));
			}
		}
		// The sort is stable, so rows with the same time keep the file's order.
		Collections.sort(rows);
		return rows;
	}
}
