package com.fenvovel.audio.codec;

/**
 * Expected call order is initEncoder, any writePcm8K16b calls, finishInput, getEncodedData, then
 * destroyEncoder.
 */
public  interface Encoder
{
	/**
	 * write pcm data into this encoder
	 * 
	 * @param data
	 * @param start
	 * @param len
	 */
	void writePcm8K16b(byte[] data, int start, int len);

	/**
	 * initialize this encoder
	 */	
	void initEncoder();

	/**
	 * destroy this encoder
	 */
	void destroyEncoder();
	
	/**
	 * Finish input the last block of pcm data if the total block size doesn't
	 * reach its normal encoding unit.
	 * 
	 */
	void finishInput();

	/**
	 * get all encoded data
	 * 
	 * @return
	 */
	byte[] getEncodedData();
}
