package com.dalrator.sdk.tools;

import java.math.BigDecimal;

/**
 * Money arithmetic on doubles through BigDecimal, so sums like 0.1 + 0.2 give 0.3 instead of
 * picking up binary rounding noise.
 */
public class DoubleOperationUtil {

	/** Decimal places kept by div when no scale is given. */
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal, "0.1", where new BigDecimal(0.1) would keep
		// the binary error. NaN or infinite inputs throw NumberFormatException here.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// The exact product goes back through doubleValue, so mul(1.1, 3) gives 3.3 where 1.1 * 3
		// gives 3.3000000000000003.
		return b1.multiply(b2).doubleValue();
	}

	/** v1 / v2 rounded half up to 10 decimal places. */
	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * v1 / v2 rounded half up to scale decimal places, e.g. div(301.05, 2, 2) gives 150.53. A zero
	 * divisor throws ArithmeticException.
	 */
	public static double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
