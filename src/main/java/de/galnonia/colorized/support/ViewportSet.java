package de.galnonia.colorized.support;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rects ordered smallest to largest, all sharing the last rect's width/height ratio within 0.01.
 */
final class ViewportSet {

	private final List rects = new ArrayList();
	private final double ratio;

	/**
	 * NaN marks a vertical line; callers test it with Double.isNaN.
	 */
	private static double slope(double x1, double y1, double x2, double y2) {
		if (x2 == x1) {
			return Double.NaN;
		}
		return (y2 - y1) / (x2 - x1);
	}

	private static double intercept(double x1, double y1, double x2, double y2) {
		double m = slope(x1, y1, x2, y2);
		if (m != Double.NaN) {
			return y1 - m * x1;
		}
		return Double.NaN;
	}

	/**
	 * Resizes to newW x newH about the same centre: 100 wide to 80 moves left by 10, 80 to 100
	 * moves it back by 10. Odd differences truncate.
	 */
	private static Rect centerOutside(int newW, int newH, Rect r) {
		int diffX = (r.width() - newW) / 2;
		int diffY = (r.height() - newH) / 2;
		return offsetRect(newW, newH, r, diffX, diffY);
	}

	private static Rect offsetRect(int newW, int newH, Rect r, int diffX,
			int diffY) {
		int newLeft = r.left + diffX;
		int newTop = r.top + diffY;
		return new Rect(newLeft, newTop, newLeft + newW, newTop + newH);
	}

	/**
	 * Reads groups of left, top, width, height, e.g. (0,0,800,600) gives Rect(0,0,800,600);
	 * trailing values short of a group are ignored.
	 */
	static ViewportSet fromCoords(int... coords) {
		List rects = new ArrayList();
		for (int i = 0, len = coords.length - 4; i <= len; i += 4) {
			int left = coords[i];
			int top = coords[(i + 1)];
			int w = coords[(i + 2)];
			int h = coords[(i + 3)];
			rects.add(new Rect(left, top, left + w, top + h));
		}
		return new ViewportSet(rects);
	}

	/**
	 * Any non-integer entry throws NumberFormatException.
	 */
	static ViewportSet fromStrings(String... coordStrings) {
		int[] coords = new int[coordStrings.length];
		for (int i = 0; i < coordStrings.length; i++) {
			coords[i] = Integer.parseInt(coordStrings[i]);
		}
		return fromCoords(coords);
	}

	private static boolean approxEqual(double a, double b) {
		return Math.abs(a - b) <= 0.01D;
	}

	/**
	 * An empty list throws; a rect whose ratio differs from the last by more than 0.01 throws
	 * IllegalArgumentException.
	 */
	private ViewportSet(List rects) {
		Rect maxRect = (Rect) rects.get(rects.size() - 1);
		this.ratio = ((double) maxRect.width() / (double) maxRect.height());

		Iterator it = rects.iterator();
		while (it.hasNext()) {
			Rect r = (Rect) it.next();
			double rRatio = (double) r.width() / (double) r.height();
			if (Math.abs(this.ratio - rRatio) > 0.01D) {
				throw new IllegalArgumentException("Rect " + r
						+ " has wrong w/h ratio: " + rRatio
						+ " ratio of max rect is: " + this.ratio);
			}
			this.rects.add(r);
		}
	}

	/**
	 * Crops to the target ratio about the centre: 800x600 to target 1.0 keeps height, giving
	 * 600x600 shifted right by 100.
	 */
	private Rect fitToRatio(double target, Rect what) {
		Rect result = what;
		if (!approxEqual(target, this.ratio)) {
			if (target < this.ratio) {
				// painting target fits in h, so leave h unchanged
				// for image, change w respecting the ratio
				int newH = what.height();
				int newW = (int) Math.round(newH * target);
				result = centerOutside(newW, newH, what);
			} else {
				// painting target fits in w, so leave w unchanged
				// for image, change h respecting the ratio
				int newW = what.width();
				int newH = (int) Math.round(newW / target);
				result = centerOutside(newW, newH, what);
			}
		}
		return result;
	}

	/**
	 * Extends instead of cropping: 800x600 to target 1.0 keeps width and becomes 800x800.
	 */
	private Rect fitToRatioSwapped(double target, Rect what) {
		Rect result = what;
		if (!approxEqual(target, this.ratio)) {
			if (target < this.ratio) {
				// painting target is narrower, so leave w unchanged
				// and change h respecting the target ratio
				int newW = what.width();
				int newH = (int) Math.round(newW / target);
				result = centerOutside(newW, newH, what);
			} else {
				// painting target is wider, so leave h unchanged
				// and change w respecting the target ratio
				int newH = what.height();
				int newW = (int) Math.round(newH * target);
				result = centerOutside(newW, newH, what);
			}
		}
		return result;
	}

	/**
	 * maxAllowed is the largest size with the set's ratio inside the target, e.g. 1000x500 with
	 * ratio 1.333 gives 667x500.
	 */
	public final Rect rectFor(int targetW, int targetH) {
		double target = (double) targetW / (double) targetH;
		Rect result;
		if (this.rects.size() == 1) {
			result = fitToRatio(target, (Rect) this.rects.get(0));
		} else {
			int maxAllowedW, maxAllowedH;
			if (approxEqual(target, this.ratio)) {
				// screen and image ratios match
				maxAllowedW = targetW;
				maxAllowedH = targetH;
			} else if (target > this.ratio) {
				// screen is wider, the constraining dimension of image is
				// height
				maxAllowedW = (int) Math.round(targetH * this.ratio);
				maxAllowedH = targetH;
			} else {
				// screen is taller, the constraining dimension of image is w
				maxAllowedW = targetW;
				maxAllowedH = (int) Math.round(targetW / this.ratio);
			}
			Rect smallest = (Rect) this.rects.get(0);
			Rect largest = (Rect) this.rects.get(this.rects.size() - 1);
			// Relies on rects being ordered by size.
			if ((maxAllowedW <= smallest.width()) || (maxAllowedH <= smallest.height())) {
				// choose minimum dimensions with target ratio
				result = fitToRatioSwapped(target, smallest);
			} else if ((targetW >= largest.width())
					|| (targetH >= largest.height())) {
				// choose maximum dimensions with image ratio
				result = fitToRatio(target, largest);
			} else {
				// lowerRect becomes the last rect that fits inside maxAllowed.
				Rect lowerRect = smallest;
				Rect upperRect = largest;
				Iterator it = this.rects.iterator();
				while (it.hasNext()) {
					Rect r = (Rect) it.next();
					if ((r.width() > maxAllowedW) || (r.height() > maxAllowedH)) {
						break;
					}
					lowerRect = r;
				}
				// upperRect becomes the first rect from the top that still covers maxAllowed.
				int i = this.rects.size() - 1;
				for (; i > 0; i--) {
					Rect r = (Rect) this.rects.get(i);
					if ((r.width() < maxAllowedW) || (r.height() < maxAllowedH)) {
						break;
					}
					upperRect = r;
				}
				
				// Lines through the top-left and top-right corners of lower and upper rects, to
				// place a maxAllowed-wide rect between them.
				double m1 = slope(lowerRect.left, lowerRect.top,
						upperRect.left, upperRect.top);
				double b1 = intercept(lowerRect.left, lowerRect.top,
						upperRect.left, upperRect.top);
				double m2 = slope(lowerRect.right, lowerRect.top,
						upperRect.right, upperRect.top);
				double b2 = intercept(lowerRect.right, lowerRect.top,
						upperRect.right, upperRect.top);

				int left;
				int right;
				int top;
				int bottom;
				if (Double.isNaN(m1)) {
					// m1 = inf
					left = upperRect.left;
					right = left + maxAllowedW;
					// With m2 vertical too, both rects share their left and right edges; upperRect gives the top.
					top = Double.isNaN(m2) ? upperRect.top : (int) Math.round(b2 + right * m2);
					bottom = top + maxAllowedH;
				} else 	if (Double.isNaN(m2)) {
					// m2 = inf
					right = upperRect.right;
					left = right - maxAllowedW;
					top = (int) Math.round(b1 + left * m1);
					bottom = top + maxAllowedH;
				} else {
					// Solves b1 + m1*left = b2 + m2*(left + maxAllowedW) so both top corners lie
					// on their lines.
					left = (int) Math.round((b1 - b2 - (m2 * maxAllowedW))
							/ (m2 - m1));
					right = left + maxAllowedW;
					top = (int) Math.round(b2 + right * m2);
					bottom = top + maxAllowedH;
				}

				Rect intermediateRect = new Rect(left, top, right, bottom);
				result = fitToRatioSwapped(target, intermediateRect);
			}
		}
		return result;
	}

	final double getRatio() {
		return this.ratio;
	}
}
