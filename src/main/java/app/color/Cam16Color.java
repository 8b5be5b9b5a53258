/*
 * Holds a color's CAM16 appearance values and converts between sRGB ARGB and those values with the
 * CAM16 color appearance model. fromArgb runs the forward model under ViewingConditions.DEFAULT.
 * fromJch builds an instance from lightness, chroma and hue under the same defaults. toLab inverts
 * lightness, chroma and hue under any given conditions and returns ARGB through
 * LabColor.argbFromXyz. The brightness field receives the CAM16-UCS lightness 1.7J/(1+0.007J), and
 * aAxis and bAxis receive the UCS a* and b*. transformPoint reuses the same six fields as offset,
 * scale and rotation parameters.
 */
package app.color;

import android.graphics.Color;

import app.graphics.LabColor;

public final class Cam16Color {
	public float hue;
	public float chroma;
	public float lightness;
	/**
	 * Both factories set this to 1.7J/(1+0.007J); for example, J=50 gives 85/1.35, about 62.96.
	 */
	public float brightness;
	/**
	 * Holds M* times the cosine of the hue, where M* is log-compressed colorfulness; bAxis uses
	 * the sine instead.
	 */
	public float aAxis;
	public float bAxis;

	public Cam16Color(float hue, float chroma, float lightness, float brightness, float aAxis, float bAxis) {
		this.hue = hue;
		this.chroma = chroma;
		this.lightness = lightness;
		this.brightness = brightness;
		this.aAxis = aAxis;
		this.bAxis = bAxis;
	}

	// Converts an sRGB color to CAM16 values under the default viewing conditions.
	public static Cam16Color fromArgb(int color) {
		ViewingConditions conditions = ViewingConditions.DEFAULT;
		// Each 0-255 channel is linearized before the sRGB-to-XYZ matrix is applied; each matrix
		// is applied as three row dot products.
		float red = ColorMath.linearized(Color.red(color));
		float green = ColorMath.linearized(Color.green(color));
		float blue = ColorMath.linearized(Color.blue(color));
		float[][] srgbToXyz = ColorMath.SRGB_TO_XYZ;
		float[] xRow = srgbToXyz[0];
		float x = xRow[0] * red + xRow[1] * green + xRow[2] * blue;
		float[] yRow = srgbToXyz[1];
		float y = yRow[0] * red + yRow[1] * green + yRow[2] * blue;
		float[] zRow = srgbToXyz[2];
		float z = zRow[0] * red + zRow[1] * green + zRow[2] * blue;
		float[][] xyzToCam16 = ColorMath.XYZ_TO_CAM16RGB;
		float[] rRow = xyzToCam16[0];
		float rT = rRow[0] * x + rRow[1] * y + rRow[2] * z;
		float[] gRow = xyzToCam16[1];
		float gT = gRow[0] * x + gRow[1] * y + gRow[2] * z;
		float[] bRow = xyzToCam16[2];
		float bT = bRow[0] * x + bRow[1] * y + bRow[2] * z;
		// Scales each CAM16 RGB response by the per-channel adaptation factors held in the
		// conditions.
		float[] rgbD = conditions.rgbD;
		float rD = rgbD[0] * rT;
		float gD = rgbD[1] * gT;
		float bD = rgbD[2] * bT;
		float fl = conditions.fl;
		// Post-adaptation compression raises |x|*FL/100 to 0.42, then maps f to 400f/(f+27.13).
		// The signum factor restores the original sign, so negative responses stay negative.
		float rAF = (float) Math.pow(Math.abs(rD) * fl / 100.0, 0.42);
		float gAF = (float) Math.pow(Math.abs(gD) * fl / 100.0, 0.42);
		float bAF = (float) Math.pow(Math.abs(bD) * fl / 100.0, 0.42);
		float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
		float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
		float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
		// Opponent components are a=(11R-12G+B)/11 and b=(R+G-2B)/9; u=(20R+20G+21B)/20 feeds the
		// eccentricity denominator and p2=(40R+20G+B)/20 feeds the achromatic response.
		float redGreen = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0F;
		float yellowBlue = (float) (rA + gA - bA * 2.0) / 9.0F;
		float u = (21.0F * bA + (rA * 20.0F + gA * 20.0F)) / 20.0F;
		float p2 = (rA * 40.0F + gA * 20.0F + bA) / 20.0F;
		// atan2 yields degrees in [-180,180]; negative values wrap, so -90 becomes 270 and the hue
		// ends in [0,360).
		float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
		if (hue < 0.0F) {
			hue += 360.0F;
		} else if (hue >= 360.0F) {
			hue -= 360.0F;
		}
		float hueRadians = 3.1415927F * hue / 180.0F;
		float achromatic = p2 * conditions.nbb;
		float aw = conditions.aw;
		float surroundImpact = conditions.surroundImpact;
		// J=100*(A/Aw)^(c*z), so a color whose achromatic response equals the white's Aw gets
		// exactly 100.
		float lightness = (float) Math.pow(achromatic / aw, conditions.baseExponent * surroundImpact) * 100.0F;
		Math.sqrt(lightness / 100.0F);
		float awPlusFour = aw + 4.0F;
		// Hues below 20.14 are shifted by 360 so the eccentricity cosine sees h' in
		// [20.14,380.14); for example, 10 becomes 370. 3846.1538 is 50000/13.
		float t = (float) (Math.cos((hue < 20.14 ? 360.0F + hue : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
				* 0.25F * 3846.1538F * conditions.nc * conditions.ncb * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (u + 0.305F);
		// Chroma is (1.64-0.29^n)^0.73 times t^0.9, scaled by sqrt(J/100) on the next line.
		float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73) * (float) Math.pow(t, 0.9);
		float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
		float colorfulness = conditions.flRoot * chroma;
		Math.sqrt(alpha * surroundImpact / awPlusFour);
		// Colorfulness is log-compressed as M*=ln(1+0.0228M)/0.0228, where 43.85965 is 1/0.0228.
		// It is then split into a* and b* by the hue angle.
		float mStar = (float) Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
		double hueAngle = hueRadians;
		float aStar = mStar * (float) Math.cos(hueAngle);
		float bStar = mStar * (float) Math.sin(hueAngle);
		return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
	}

	/**
	 * Builds the UCS fields from a given J, C and h without touching sRGB. The hue is stored
	 * unwrapped, so 400 stays 400 while the trigonometry treats it as 40.
	 */
	public static Cam16Color fromJch(float lightness, float chroma, float hue) {
		ViewingConditions conditions = ViewingConditions.DEFAULT;
		float surroundImpact = conditions.surroundImpact;
		double relativeLightness = lightness / 100.0;
		Math.sqrt(relativeLightness);
		float awPlusFour = conditions.aw + 4.0F;
		float colorfulness = conditions.flRoot * chroma;
		Math.sqrt(chroma / (float) Math.sqrt(relativeLightness) * surroundImpact / awPlusFour);
		float mStar = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965F;
		double hueRadians = 3.1415927F * hue / 180.0F;
		float aStar = mStar * (float) Math.cos(hueRadians);
		float bStar = mStar * (float) Math.sin(hueRadians);
		return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
	}

	// Offsets, scales and rotates the point in place, using the fields as transform parameters.
	public void transformPoint(float x, float y, int width, int height, float[] point) {
		float pointX = point[0];
		float pointY = point[1];
		// x and y map from [0,1] to [-1,1]: 0 gives -1, 0.5 gives 0 and 1 gives 1.
		float dx = (x - 0.5F) * 2.0F;
		float dy = (y - 0.5F) * 2.0F;
		float baseX = pointX + this.lightness;
		float baseY = pointY + this.brightness;
		float scaledX = this.hue * dx + baseX;
		float scaledY = this.chroma * dy + baseY;
		// bAxis is the rotation angle in degrees. aAxis is also converted from degrees to radians
		// but is used only as a multiplier.
		float radians = (float) Math.toRadians(this.bAxis);
		float angularScale = (float) Math.toRadians(this.aAxis);
		double angle = radians;
		// The offset (width*dx, height*dy) is rotated and scaled. At angle 0 it becomes
		// (-height*dy, width*dx); for example, dx=1 and dy=0 add width*scale to y only.
		double rotatedWidth = Math.sin(angle) * (-width * dx);
		double scaledHeight = height * dy;
		float newX = (float) (rotatedWidth - Math.cos(angle) * scaledHeight) * angularScale + scaledX;
		float newY = angularScale * (float) (Math.cos(angle) * (width * dx) - Math.sin(angle) * scaledHeight) + scaledY;
		// Overwrites the caller's array, which needs at least two elements.
		point[0] = newX;
		point[1] = newY;
	}

	// Converts these CAM16 values back to an ARGB color under the given viewing conditions.
	public int toLab(ViewingConditions conditions) {
		float chroma = this.chroma;
		float lightness = this.lightness;
		float chromaRatio;
		// Zero chroma or zero lightness gives a ratio of 0, which avoids dividing by sqrt(0) when
		// J is 0.
		if (chroma != 0.0 && lightness != 0.0) {
			chromaRatio = chroma / (float) Math.sqrt(lightness / 100.0);
		} else {
			chromaRatio = 0.0F;
		}
		// Inverts C=t^0.9*(1.64-0.29^n)^0.73, so alpha here holds t; 1.1111 is 1/0.9.
		float alpha = (float) Math.pow(chromaRatio / Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73), 1.1111111111111112);
		double hueRadians = this.hue * 3.1415927F / 180.0F;
		float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
		// Inverts J=100*(A/Aw)^(c*z) to recover the achromatic response A.
		float jRoot = (float) Math.pow(lightness / 100.0, 1.0 / conditions.surroundImpact / conditions.baseExponent);
		float achromatic = conditions.aw * jRoot;
		float p1 = eHue * 3846.1538F * conditions.nc * conditions.ncb;
		float p2 = achromatic / conditions.nbb;
		float hueSin = (float) Math.sin(hueRadians);
		float hueCos = (float) Math.cos(hueRadians);
		// Solves for the opponent scale gamma so that a=gamma*cos h and b=gamma*sin h reproduce
		// both t and p2.
		float gamma = (0.305F + p2) * 23.0F * alpha / (alpha * 108.0F * hueSin + (11.0F * alpha * hueCos + p1 * 23.0F));
		float redGreen = hueCos * gamma;
		float yellowBlue = gamma * hueSin;
		float p2Scaled = p2 * 460.0F;
		// The inverse opponent matrix, divided by 1403, recovers the three post-adaptation
		// responses from p2, a and b.
		float rA = (288.0F * yellowBlue + (451.0F * redGreen + p2Scaled)) / 1403.0F;
		float gA = (p2Scaled - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
		float bA = (p2Scaled - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;
		// Inverse compression computes 27.13|x|/(400-|x|) and raises it to 1/0.42 (2.38095). The
		// max clamps the base to 0 once |x| passes 400 and the ratio turns negative.
		float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
		float rSign = Math.signum(rA);
		// Scaling by 100/FL and then dividing by rgbD undoes the forward FL/100 factor and the
		// adaptation, in reverse order.
		float flInverse = 100.0F / conditions.fl;
		float rC = rSign * flInverse * (float) Math.pow(rCBase, 2.380952380952381);
		float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
		float gC = Math.signum(gA) * flInverse * (float) Math.pow(gCBase, 2.380952380952381);
		float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
		float bC = Math.signum(bA) * flInverse * (float) Math.pow(bCBase, 2.380952380952381);
		float[] rgbD = conditions.rgbD;
		float rF = rC / rgbD[0];
		float gF = gC / rgbD[1];
		float bF = bC / rgbD[2];
		float[][] cam16ToXyz = ColorMath.CAM16RGB_TO_XYZ;
		float[] xRow = cam16ToXyz[0];
		float x = xRow[0] * rF + xRow[1] * gF + xRow[2] * bF;
		float[] yRow = cam16ToXyz[1];
		float y = yRow[0] * rF + yRow[1] * gF + yRow[2] * bF;
		float[] zRow = cam16ToXyz[2];
		float z = zRow[0] * rF + zRow[1] * gF + zRow[2] * bF;
		return LabColor.argbFromXyz(x, y, z);
	}

	/**
	 * Leaves every field at 0.
	 */
	public Cam16Color() {
	}
}
