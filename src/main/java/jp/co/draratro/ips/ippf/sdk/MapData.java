package jp.co.draratro.ips.ippf.sdk;

/**
 * MapData class.
 */
public class MapData {
	/**
	 * Fields are set only by the constructors or same-package code. Getters return these exact
	 * array references, so changes made by a caller are visible to every holder.
	 */
	protected String name;
	protected String info;
	protected String imageUrl;
	protected int imageWidth;
	protected int imageHeight;
	protected String imageType;
	protected float[] matrixP2D;
	protected float[] matrixD2P;
	protected float[] matrixI2D;
	protected float[] matrixD2I;
	/**
	 * Neither constructor sets rssiCorrection or tuneParams, so they stay null unless assigned
	 * elsewhere.
	 */
	protected double[] rssiCorrection;
	protected double[] tuneParams;

	/**
	 * The no-argument constructor leaves every reference null and both image dimensions 0.
	 */
	protected MapData() {
	}

	protected MapData(final String name, final String info, final String imageUrl, final int imageWidth, final int imageHeight, final String imageType, final float[] matrixP2D, final float[] matrixD2P, final float[] matrixI2D, final float[] matrixD2I) {
		this.name = name;
		this.info = info;
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.imageType = imageType;
		this.matrixP2D = matrixP2D;
		this.matrixD2P = matrixD2P;
		this.matrixI2D = matrixI2D;
		this.matrixD2I = matrixD2I;
	}

	/**
	 * map name.
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * map description.
	 * @return description
	 */
	public String getInfo() {
		return this.info;
	}

	/**
	 * map image url.
	 * @return image url
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * map image width.
	 * @return image width
	 */
	public int getImageWidth() {
		return this.imageWidth;
	}

	/**
	 * map image height.
	 * @return image height
	 */
	public int getImageHeight() {
		return this.imageHeight;
	}

	/**
	 * map image type.
	 * @return image type
	 */
	public String getImageType() {
		return this.imageType;
	}

	/**
	 * P2D matrix.
	 * @return P2D matrix
	 */
	public float[] getMatrixP2D() {
		return this.matrixP2D;
	}

	/**
	 * D2P matrix.
	 * @return D2P matrix
	 */
	public float[] getMatrixD2P() {
		return this.matrixD2P;
	}

	/**
	 * I2D matrix.
	 * @return I2D matrix
	 */
	public float[] getMatrixI2D() {
		return this.matrixI2D;
	}

	/**
	 * D2I matrix.
	 * @return D2I matrix
	 */
	public float[] getMatrixD2I() {
		return this.matrixD2I;
	}
}
