package de.galnonia.colorized.trial;

/**
 * Range between a start and an end time stamp.
 */
public final class DateRange
{
	private long end;

	private long start;

	public DateRange(final long start, final long end) {
		super();
		this.start = start;
		this.end = end;
	}

	/**
	 * @return the end
	 */
	public final long getEnd() {
		return end;
	}

	/**
	 * @return the start
	 */
	public final long getStart() {
		return start;
	}

	/**
	 * Calculates the difference in days between the start stamp and {@link System#currentTimeMillis()}.
	 * 
	 * @return full days since start date.
	 */
	public final long daysSinceStart() {
		// Integer division truncates, so 36 hours gives 1. A start in the future gives 0 or less.
		final long daysSinceStart = (System.currentTimeMillis() - start) / (24 * 60 * 60 * 1000);
		return daysSinceStart;
	}

	/**
	 * Returns a new range covering this and the given range; with includeStop the end is moved one further.
	 */
	public final DateRange merge(final DateRange second, final boolean includeStop) {

		// Works on a copy; this range is never changed.
		DateRange range = new DateRange(start, end);

		if (second != null) {

			range.start = Math.min(second.start, start);
			range.end = Math.max(second.end, end);
		}

		// The guard keeps end from wrapping to Long.MIN_VALUE.
		if (includeStop && range.end < Long.MAX_VALUE) {
			range.end++;
		}
		return range;
	}
}
