/*
 * Inverts a point mapping by fixed-point correction: it starts from the target point itself, then
 * on each pass maps the estimate and shifts it by the residual.
 */
package com.evrovan.valdatra.app.util;

class ReachTransform {
	static final double eps = 1e-8;
	static final int max_trys = 8;
	
	interface ReversTransform {
		public double[] transform(double x, double y);
	}
	
	public static double[] transform(double x, double y, ReversTransform revTrans) {
		double[] ds = new double[]{0d, 0d};
		double[] axy = new double[]{x,y};
		int trys = 0;
		double dx,dy;
		do {
			double[] qxy =  revTrans.transform(axy[0], axy[1]);
			dx = x - qxy[0];
			dy = y - qxy[1];
			axy[0] += dx;
			axy[1] += dy;
			++trys;
		} while (trys < max_trys && (Math.abs(dy) > eps || Math.abs(dx) > eps));
		return axy;
	}
}
