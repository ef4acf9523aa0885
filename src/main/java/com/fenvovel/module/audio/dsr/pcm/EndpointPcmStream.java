/*
 * Splits incoming PCM bytes into 320-byte frames, runs each through a SpeechDetector stage
 * machine, and writes the frames it keeps to a SpeexOutputStream wrapping the given
 * DsrRecordingStream. Stages 0 and 1 calibrate a noise baseline, stage 2 waits for speech, stage 4
 * is speech and stage 5 ends the session. Frames are written only from stage 2 on, each checked
 * against a silence timeout counted from startTime. Stage 5, the timeout or forceEnd ends the
 * session through finishRecording, after which write ignores further data. Bytes short of a full
 * frame carry over to the next write call.
 */
package com.fenvovel.module.audio.dsr.pcm;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.audio.dsr.DsrRecordingStream;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.EnergyHistory;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.SpeechDetector;

import java.io.IOException;
import java.io.OutputStream;

public final class EndpointPcmStream extends OutputStream implements RecordOutput {

	private EndpointDispatcher endpointCallback;
	private long silenceTimeoutMillis = 25000L;
	private boolean priorityLowered = false;
	private boolean forceEnd = false;
	private SpeexOutputStream sink;
	private boolean speechStarted = false;
	private boolean inputStarted = false;
	private long startTime;
	private SpeechDetector detector = null;
	/**
	 * Holds the bytes left after the last full frame; 319 is the largest possible remainder of
	 * 320.
	 */
	private byte[] pendingFrame = new byte[319];
	private int pendingLength;
	/**
	 * Counts consecutive frames with a zero detector score, so a zero level is reported on every
	 * fifth one.
	 */
	private int quietFrames = 0;
	private boolean finished;

	/**
	 * The timeout passed here replaces the 25000 ms field default.
	 */
	public EndpointPcmStream(DsrRecordingStream frameSink, long timeoutMillis) {
		frameSink.mode = 3;
		this.sink = new SpeexOutputStream(frameSink);
		this.detector = new SpeechDetector();
		this.silenceTimeoutMillis = timeoutMillis;
	}

	/**
	 * The first frame past the timeout is still written, by finishRecording, which then ends the
	 * session. Example: with 3000 ms from speech start, a frame arriving 3001 ms later ends it.
	 */
	private void pushFrame(byte[] chunk) {
		if (System.currentTimeMillis() - this.startTime <= this.silenceTimeoutMillis) {
			this.writeFrame(chunk);
		} else {
			this.finishRecording(chunk);
		}

	}

	private void writeFrame(byte[] chunk) {
		if (chunk != null && chunk.length != 0) {
			try {
				this.sink.write(chunk);
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Posts the elapsed time to the dispatcher, closes the sink and stops the app recorder. Write
	 * and close failures and recorder exceptions are ignored; finished is set before any of them.
	 */
	private void finishRecording(byte[] chunk) {
		this.writeFrame(chunk);
		this.finished = true;
		this.speechStarted = false;
		this.inputStarted = false;
		long elapsedMs = System.currentTimeMillis() - this.startTime;
		if (this.endpointCallback != null) {
			this.endpointCallback.postEndpointEvent(elapsedMs);
		}

		try {
			this.sink.close();
		} catch (IOException e) {
		}

		try {
			if (BaseApplication.getInstance().getRecorder().isRecording()) {
				BaseApplication.getInstance().getRecorder().stopRecording();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public final OutputStream getOutputStream() {
		return this;
	}

	/**
	 * Sets the silence timeout used by pushFrame, not startTime.
	 */
	@Override
	public final void setStartTime(long timeoutMillis) {
		this.silenceTimeoutMillis = timeoutMillis;
	}

	@Override
	public final void setEndpointor(EndpointDispatcher endpointDispatcher) {
		this.endpointCallback = endpointDispatcher;
	}

	/**
	 * The argument is ignored; any call makes the next analysed frame end the session through
	 * finishRecording.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		this.forceEnd = true;
	}

	/**
	 * Returns startTime: the moment input or speech was first seen, or whatever setEndTime last
	 * stored.
	 */
	@Override
	public final long getDuration() {
		return this.startTime;
	}

	@Override
	public final void setEndTime(long durationMs) {
		this.startTime = durationMs;
	}

	/**
	 * Any call, whatever the argument, marks speech as started, so the first speech frame no
	 * longer resets startTime.
	 */
	@Override
	public final void setPaused(boolean paused) {
		this.speechStarted = true;
	}

	/**
	 * Does nothing; the sink is closed only by finishRecording.
	 */
	@Override
	public final synchronized void close() {
	}

	@Override
	public final void write(int b) throws IOException {
		throw new IOException("Can\'t read int data");
	}

	/**
	 * Sets the calling thread's priority once, on the first call: 1 if the session had already
	 * finished, otherwise 5.
	 */
	@Override
	public final void write(byte[] b, int off, int len) {
		if (this.finished) {
			if (!this.priorityLowered) {
				Thread.currentThread().setPriority(1);
				this.priorityLowered = true;
			}
		} else {
			if (!this.priorityLowered) {
				Thread.currentThread().setPriority(5);
				this.priorityLowered = true;
			}

			// Example: 100 pending bytes plus 700 new give 800 bytes, two frames and a 160-byte
			// remainder taken from offset 640.
			byte[] data = new byte[this.pendingLength + len];
			if (this.pendingLength > 0) {
				System.arraycopy(this.pendingFrame, 0, data, 0, this.pendingLength);
			}

			System.arraycopy(b, off, data, this.pendingLength, len);
			int frameCount = data.length / 320;

			int i;
			// Stops as soon as a frame ends the session.
			for (i = 0; i < frameCount && !this.finished; ++i) {
				byte[] chunk = new byte[320];
				System.arraycopy(data, i * 320, chunk, 0, 320);
				if (chunk != null) {
					int totalLength = chunk.length;
					if (this.forceEnd) {
						this.finishRecording(chunk);
					} else {
						int frameSize = totalLength / 2;
						int[] frame = new int[frameSize];

						for (int j = 0; j < frameSize; ++j) {
							// Each byte is shifted by 127 and masked to 0..255, then the pair is
							// joined high byte first, giving values 0..65535. Example: bytes 0x00
							// and 0x01 become 0x7F and 0x80, giving 0x807F.
							short lsb = (short) ((chunk[j * 2] + 127) & 255);
							short msb = (short) ((chunk[j * 2 + 1] + 127) & 255);
							frame[j] = msb << 8 | lsb;
						}

						SpeechDetector speechDetector = this.detector;
						int stage;
						if (frame != null && frame.length != 0) {
							stage = speechDetector.sampleCount;
							// Computes the next stage from the current one; a stage not listed
							// here, such as 3, is kept unchanged.
							switch (speechDetector.sampleCount) {
								case 0 :
								case 1 : {
									// calibrate the noise floor from the first 800 samples
									boolean historyFull;
									if (frame != null && frame.length != 0) {
										EnergyHistory history = speechDetector.history;
										boolean filled;
										if (frame != null && frame.length != 0) {
											int copyLength = frame.length;
											// A frame that would overflow the 800-sample history
											// is cut to the remaining room, so 160-sample frames
											// fill it on the fifth frame.
											if (800 > history.position) {
												if (history.samples == null) {
													history.samples = new int[800];
												}

												if (history.position + copyLength > 800) {
													copyLength = 800 - history.position;
												}

												System.arraycopy(frame, 0, history.samples, history.position, copyLength);
												history.position = copyLength + history.position;
											}

											filled = 800 <= history.position;
										} else {
											filled = false;
										}

										if (!filled) {
											historyFull = false;
										} else {
											EnergyHistory stats = speechDetector.history;
											long sum = 0L;
											for (int k = 0; k < stats.samples.length; ++k) {
												sum += (long) stats.samples[k];
											}

											// Once the history is full, baseline is the integer
											// mean and scale the population standard deviation of
											// the 800 samples.
											speechDetector.baseline = sum / stats.samples.length;
											stats = speechDetector.history;
											long baseline = speechDetector.baseline;
											long squares = 0L;
											for (int k = 0; k < stats.samples.length; ++k) {
												long deviation = stats.samples[k] - baseline;
												squares += deviation * deviation;
											}

											speechDetector.scale = (long) Math.sqrt((double) squares / stats.samples.length);
											if (0L == speechDetector.scale) {
												// no variation yet: drop the oldest samples and keep collecting
												EnergyHistory flat = speechDetector.history;
												int dropLength = frame.length;
												// Example: dropping 160 of 800 leaves 640 at the
												// front, so the next frame refills the history and
												// the statistics are recomputed.
												if (dropLength > 0) {
													if (dropLength >= flat.position) {
														flat.position = 0;
													} else {
														int[] temp = new int[flat.position - dropLength];
														System.arraycopy(flat.samples, dropLength, temp, 0, flat.position - dropLength);
														System.arraycopy(temp, 0, flat.samples, 0, flat.position - dropLength);
														flat.position -= dropLength;
													}
												}

												historyFull = false;
											} else {
												historyFull = true;
											}
										}
									} else {
										historyFull = false;
									}

									if (!historyFull) {
										stage = 1;
										break;
									}

									// With a calibrated baseline, this same frame decides between
									// waiting (2) and speech (4).
									if (!speechDetector.isSpeechFrame(frame)) {
										stage = 2;
										break;
									}

									stage = 4;
									// sumAbs holds a time, not a sum: the last speech frame in
									// stages 4 and 5, or the last frame seen in stage 2.
									speechDetector.sumAbs = System.currentTimeMillis();
									break;
								}
								case 2 :
									speechDetector.sumAbs = System.currentTimeMillis();
									if (speechDetector.isSpeechFrame(frame)) {
										stage = 4;
									}
									break;
								case 4 :
								case 5 : {
									boolean speech = speechDetector.isSpeechFrame(frame);
									long currentTime = System.currentTimeMillis();
									if (!speech) {
										// More than 1000 ms since the last speech frame moves to
										// stage 5; a speech frame refreshes the time and keeps the
										// stage.
										if (currentTime - speechDetector.sumAbs > 1000L) {
											stage = 5;
										}
										break;
									}

									speechDetector.sumAbs = currentTime;
									break;
								}
								default :
									break;
							}

							speechDetector.sampleCount = stage;
						} else {
							stage = speechDetector.sampleCount;
						}

						// Non-zero scores up to 20 report 4, 21 to 80 report score minus 20, and
						// higher scores report 69; for example 50 reports 30.
						int score = this.detector.lastScore;
						int reportedLevel = 0;
						if (score != 0) {
							if (score <= 20) {
								reportedLevel = 4;
							} else if (score <= 80) {
								reportedLevel = score - 20;
							} else {
								reportedLevel = 69;
							}

							this.quietFrames = 0;
							DsrManager.getInstance().reportLevel(reportedLevel);
						} else {
							++this.quietFrames;
							if (this.quietFrames >= 5) {
								this.quietFrames = 0;
								DsrManager.getInstance().reportLevel(reportedLevel);
							}
						}

						// Stages 1 and 2 post the start event and start the clock once; only stage
						// 2 frames are written, so calibration frames are dropped.
						switch (stage) {
							case 1 :
							case 2 :
								if (!this.inputStarted) {
									if (this.endpointCallback != null) {
										this.endpointCallback.postStartEvent();
									}

									this.inputStarted = true;
									this.startTime = System.currentTimeMillis();
								}

								if (2 == stage) {
									this.pushFrame(chunk);
								}
								break;
							case 4 :
								// The first speech frame restarts startTime, so the timeout counts
								// from speech onset unless setPaused already set speechStarted.
								if (!this.speechStarted) {
									this.startTime = System.currentTimeMillis();
									this.speechStarted = true;
								}

								this.pushFrame(chunk);
								break;
							case 5 :
								this.finishRecording(chunk);
								break;
							default :
								break;
						}
					}
				}
			}

			// A finished session drops the remainder; otherwise the bytes after the last whole
			// frame wait for the next write.
			if (this.finished) {
				this.pendingLength = 0;
			} else {
				this.pendingLength = data.length % 320;
				if (this.pendingLength != 0) {
					System.arraycopy(data, i * 320, this.pendingFrame, 0, this.pendingLength);
				}
			}

		}
	}
}
