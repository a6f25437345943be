package jp.co.draratro.ips.ippf.sdk;

/**
 * IppfLibListener interface.
 */
public interface IppfLibListener {
	/**
	 * onError callback.
	 * @param source message
	 */
	void onError(String source);
	/**
	 * onPositioned callback.
	 * @param x x
	 * @param y y
	 * @param heading heading
	 * @param unc xy unc
	 */
	void onPositioned(float x, float y, float heading, float unc);
	/**
	 * onNotification callback.
	 * @param subject subject
	 */
	void onNotification(String subject);
	/**
	 * onCalibrationFinished callback.
	 */
	void onCalibrationFinished();
	/**
	 * onPositioningDisabled callback.
	 */
	void onPositioningDisabled();
	/**
	 * onPositioningEnabled callback.
	 */
	void onPositioningEnabled();
	/**
	 * onAuthenticationError callback.
	 */
	void onAuthenticationError();
	/**
	 * onCommunicationError callback.
	 */
	void onCommunicationError();
	/**
	 * onBufferState callback.
	 * @param bufferState buffer state
	 */
	void onBufferState(IppfLib.BufferState bufferState);
	/**
	 * onMapDetected callback.
	 * @param mapName mapName
	 */
	void onMapDetected(String mapName);
	/**
	 * onMapData callback.
	 * @param mapData mapData
	 */
	void onMapData(MapData mapData);
}
