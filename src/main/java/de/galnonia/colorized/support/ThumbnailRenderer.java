/*
 * drawThumbnail picks the asset's viewport set, the .vp line under vps whose ratio is nearest w/h,
 * and takes a crop rectangle from it. It then reuses a cached Picture for the same name and size,
 * or reads the asset from zlks through the decrypting reader and renders it with AndroidSVG. The
 * picture is scaled to cover the canvas, shifted so the crop's top-left corner lands at the
 * origin, and drawn. The picture cache and the asset list are static and shared by every caller.
 */
package de.galnonia.colorized.support;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.cipher.rc4.DecryptingInputStream;
import de.galnonia.colorized.support.assets.reader.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws decrypted SVG asset thumbnails cropped to a viewport chosen for the target ratio, caching
 * pictures by asset name and requested size.
 */
public final class ThumbnailRenderer {

	/**
	 * Values may be reclaimed under memory pressure; a miss simply re-renders.
	 */
	private static final SoftCache cache = new SoftCache();
	private static String[] assetNames = null;

	public static void clearCache() {
		cache.clear();
	}

	/**
	 * Draws ten black stroked round rectangles at random spots; the result is never cached, so the
	 * next call retries the asset.
	 */
	private static Picture placeholder(int w, int h) {
	        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        Picture placeholder = new Picture();
        Canvas c = placeholder.beginRecording(w, h);
        Random r = new Random();
        for (int i = 0; i < 10; i++) {
        	float left = randomCoord(r, 0, w);
        	float right = randomCoord(r, left, w);
        	float top = randomCoord(r, 0, h);
        	float bottom = randomCoord(r, top, h);
        	// randomCoord keeps right at least 10 from left but may put it below, so each pair is
        	// ordered here.
        	RectF rect = new RectF(left <= right ? left : right, top <= bottom ? top : bottom,
        			               left <= right ? right : left, top <= bottom ? bottom : top);
        	c.drawRoundRect(rect, 5f, 5f, paint);
        }
        return placeholder;
	}

	/**
	 * Redraws uniform values in [0, max) until one is at least 10 from min; with min 0, any value
	 * under 10 is redrawn.
	 */
	private static float randomCoord(Random r, float min, int max) {
		float k;
		do {
			k = r.nextFloat() * max;
		} while (Math.abs(k - min) < 10);
		return k;
	}

	public static boolean drawThumbnail(Context ctx, String assetName,
			Canvas toCanvas, int w, int h) {

		ViewportSet vps = loadViewport(ctx, assetName, w, h);
		Rect r = vps.rectFor(w,h);
		
		Picture thumb = null;

		// Only an IOException makes this false; a blank name, a missing stream or an SVG parse
		// error returns true with nothing drawn.
		boolean success = true;
		if (ctx != null) {
			InputStream assetIs = null;
			ResourceReader rr = null;
			try {
				if (Util.isBlank(assetName)) {
					success = true;
				} else {
					final String cacheKey = assetName + "@" + w + "x" + h;
					thumb = (Picture) cache.get(cacheKey);
					if (thumb == null) {
						float scaleFactor = 1;
						// A crop wider than w is shrunk when drawn, so strokes are thickened
						// first: a 400-wide crop for w 200 gives factor 2.
						if (r.width() > w) {
							scaleFactor = (float) r.width() / (float) w;
						}
						assetIs = IoUtils.openAsset(ctx, assetName);
						if (assetIs != null) {
							byte[] mask = Util.longsAsBytes();
						    rr = new ResourceReader(new DecryptingInputStream( mask, assetIs));
							thumb = loadSvg(rr, scaleFactor);
							// only cache pictures rendered for a canvas of
							// exactly the requested size
							if (toCanvas.getWidth() == w && toCanvas.getHeight() == h) {
								cache.put(cacheKey, thumb);
							}
						} else {
							success = true;
						}
					}
				}
			} catch (IOException ioex) {
				success = false;
				// No thumbnail could be read, draw a random placeholder instead
				thumb = placeholder( w, h);
			} finally {
				IoUtils.closeQuietly(rr);
				IoUtils.closeQuietly(assetIs);
			}
		}
		if ((thumb != null) && (toCanvas != null)) {
			// Cover scaling crops the overflow: a 400x300 crop on a 200x200 canvas takes max(0.5,
			// 0.667) = 0.667.
			float scale = Math.max((float) toCanvas.getWidth() / (float) r.width(), (float) toCanvas.getHeight() / (float) r.height());
			toCanvas.scale(scale, scale);
			toCanvas.translate(-r.left, -r.top);
			thumb.draw(toCanvas);
			toCanvas.setMatrix(null);
		}
		return success;
	}

	/**
	 * Each .vp line is a comma list of left,top,width,height groups; earlier lines win ties, and
	 * an unreadable file falls back to one 800x600 rect at the origin.
	 */
	private static ViewportSet loadViewport(Context ctx, String assetName, int w, int h) {
		ViewportSet vps = null;
		String vpName = new File("vps", assetName + ".vp").getPath();
		InputStream is = null;
		try {
			is = ctx.getAssets().open(vpName);
			String viewports = IoUtils.readString(is);
			if (!Util.isBlank(viewports)) {
				// For 200x150 the target is 1.333, so a 1.5 line (off by 0.167) beats a 1.0 line
				// (off by 0.333).
				double target = (double)w / (double)h;
				String[] allVps = viewports.split("\n");
				ViewportSet tmp;
				for (String vp : allVps) {
					vp = vp.trim();
					tmp = ViewportSet.fromStrings(vp.split("\\s*,\\s*"));
					if ((vps == null) || (Math.abs(vps.getRatio()-target) > Math.abs(tmp.getRatio()-target))) {
						vps = tmp;
					}
				}
			}
		} catch (IOException ioex) {
			vps = ViewportSet.fromCoords(0,0,800,600);
		} finally {
			IoUtils.closeQuietly(is);
		}
		return vps;
	}

	/**
	 * Parse errors yield null; read errors propagate, so drawThumbnail draws the placeholder.
	 */
	private static Picture loadSvg(InputStream inputStream, float scale) throws IOException {
		Picture result = null;
		try {
			if (inputStream != null) {
				SVG svgDoc;
				if (scale != 1) {
					svgDoc = loadScaledSvg(inputStream, scale);
				} else {
					svgDoc = SVG.getFromInputStream(inputStream);
				}
				if (svgDoc != null) {
					result = svgDoc.renderToPicture();
				}
			}
		} catch (SVGParseException svgex) {
			result = null;
		}
		return result;
	}

	/**
	 * Multiplies every stroke-width by scale before parsing, e.g. "1.5" at scale 2 becomes "3.0";
	 * parse errors give null, read errors are thrown.
	 */
	private static SVG loadScaledSvg(InputStream is, Float scale) throws IOException {
		SVG result = null;
		try {
			InputStreamReader isr = new InputStreamReader(is, AppConstants.unicodeCharset);
			StringBuilderWriter sbw = new StringBuilderWriter();
			IoUtils.copy(isr, sbw);
			String svgDoc = sbw.toString();
			// Only quoted bare numbers match, so values with units such as 2px, or widths set
			// inside style attributes, are left unchanged.
			final Pattern p = Pattern.compile("stroke-width=\"(\\d+\\.?\\d*?)\"");
			final Matcher m = p.matcher(svgDoc);
			StringBuffer sb = new StringBuffer(svgDoc.length());
			while (m.find()) {
				m.appendReplacement(sb, "stroke-width=\""
						+ (Float.valueOf(m.group(1)) * scale) + "\"");
			}
			m.appendTail(sb);
			result = SVG.getFromString(sb.toString());
		} catch (SVGParseException svgex) {
		}
		return result;
	}

	/**
	 * The listing runs once under the class lock; later calls return the same shared array.
	 */
	public static synchronized String[] listAssets(Context ctx) {
		if (assetNames == null) {
			AssetManager m = ctx.getAssets();
			try {
				assetNames = m.list("zlks");
			} catch (IOException ioex) {
			}
		}
		return assetNames == null ? new String[0] : assetNames;
	}
}
