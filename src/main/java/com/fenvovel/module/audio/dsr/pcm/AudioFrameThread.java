/*
 * Drains a queue of raw PCM chunks on its own thread and runs each 320-byte chunk through an
 * energy-based endpoint tracker held by the shared DsrPcmOutputStream session. For each chunk it
 * decides whether to buffer it, replay it or pass it on through enqueueChunk. Before speech,
 * chunks pile up in the session's chunks list. When the tracker reports INUTT, the buffered frames
 * from the computed start index are replayed and later frames are forwarded. Forwarding stops when
 * END or OUTUTT, the session timeout or a stop request sets timeoutHit. Per-chunk work runs under
 * this thread's monitor, and every return path is taken only once timeoutHit is set.
 */
package com.fenvovel.module.audio.dsr.pcm;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.android.PcmRecorder;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.EndpointTracker;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.EndpointState;

import java.util.LinkedList;

final class AudioFrameThread extends Thread {

	private DsrPcmOutputStream session;
	/**
	 * Raw chunks waiting for analysis; polled under this object's monitor, and the loop rechecks
	 * it every 100 ms while it is empty.
	 */
	LinkedList frameQueue = new LinkedList();

	AudioFrameThread(DsrPcmOutputStream session) {
		this.session = session;
	}

	@Override
	public final void run() {
		while (true) {
			// With nothing queued, exit if the session has timed out; otherwise sleep up to 100 ms
			// on this monitor, ignoring interrupts, and recheck.
			if (frameQueue == null || frameQueue.size() == 0) {
				if (session.timeoutHit) {
					return;
				}
				synchronized (this) {
					try {
						wait(100L);
					} catch (InterruptedException e) {
					}
				}
			}

			synchronized (this) {
				// Queue and timeout are tested again under the lock, after the unsynchronized test
				// above.
				if (frameQueue != null && frameQueue.size() > 0 && !session.timeoutHit) {
					byte[] chunk = (byte[]) frameQueue.poll();
					DsrPcmOutputStream pcm = session;
					// Only full 320-byte frames are analysed; any other length takes the
					// trailing-data branch further down.
					if (chunk.length == 320) {
						int sampleCount = chunk.length / 2;
						// Allocated once at 160 ints and reused for every frame.
						if (pcm.scratch == null) {
							pcm.scratch = new int[sampleCount];
						}

						// little-endian 16-bit PCM to signed samples
						for (int i = 0; i < sampleCount; ++i) {
							// Example: bytes 0x34 then 0x12 give 0x1234 (4660); 0xFF then 0xFF
							// give (short) -1.
							pcm.scratch[i] = (short) ((chunk[i * 2 + 1] & 255) << 8 | chunk[i * 2] & 255);
						}

						EndpointTracker detector = pcm.endpointDetector;
						int[] samples = pcm.scratch;
						EndpointState result;
						// A frame whose sample count differs from the configured frameSamples puts
						// the tracker in ERROR, and the ERROR check below then skips all dispatch
						// for this chunk.
						if (samples.length != detector.config.frameSamples) {
							detector.state = EndpointState.ERROR;
							result = detector.state;
						} else {
							detector.totalFrames++;
							// In OUTUTT no energy is computed; the tracker only counts frames
							// until candidateEnd is reached and then reports END.
							if (detector.state == EndpointState.OUTUTT) {
								if (detector.candidateEnd <= detector.totalFrames) {
									detector.state = EndpointState.END;
								}
								result = detector.state;
							} else {
								// silentFrames advances only after an end-of-speech drop has set
								// it to 1.
								if (detector.silentFrames > 0) {
									detector.silentFrames++;
								}
								// The first frame seeds previousSample with samples[0], so its
								// first delta is 0; afterwards previousSample holds the prior
								// frame's last sample, keeping deltas continuous across frames.
								if (detector.totalFrames == 1) {
									detector.previousSample = samples[0];
								}
								int previous = detector.previousSample;
								// first-order differences of the frame
								int[] deltas;
								if (samples == null) {
									deltas = null;
								} else {
									deltas = new int[samples.length];
									deltas[0] = samples[0] - previous;
									for (int i = 1; i < samples.length; i++) {
										deltas[i] = samples[i] - samples[i - 1];
									}
								}
								detector.previousSample = samples[samples.length - 1];
								// Keeps the last three frame energies: olderEnergy for frame
								// totalFrames-2, oldEnergy for totalFrames-1, and energy for the
								// current frame, taken by findKth over the deltas with rank
								// engRank.
								detector.olderEnergy = detector.oldEnergy;
								detector.oldEnergy = detector.energy;
								detector.energy = PcmRecorder.findKth(deltas, detector.config.engRank);
								if (detector.totalFrames < 2) {
									detector.state = EndpointState.PREUTT;
								} else {
									// Speech starts after one frame below souThreshold and two
									// above it; totalFrames-2 is the zero-based index of the first
									// frame above. Example: totalFrames 10 gives speechStartFrame
									// 8, and startOffsetFrames 5 then gives pendingStartFrame 3,
									// clamped at 0. The start is recorded only while
									// speechStartFrame is -1, but every such rise resets
									// silentFrames.
									if (detector.olderEnergy < detector.config.souThreshold
											&& detector.oldEnergy > detector.config.souThreshold
											&& detector.energy > detector.config.souThreshold) {
										if (detector.speechStartFrame == -1) {
											detector.speechStartFrame = detector.totalFrames - 2;
											detector.state = EndpointState.INUTT;
											detector.pendingStartFrame = detector.speechStartFrame - detector.config.startOffsetFrames;
											if (detector.pendingStartFrame < 0) {
												detector.pendingStartFrame = 0;
											}
										}
										detector.silentFrames = 0;
									}
									// Speech ends after two frames above eouThreshold and one
									// below; lastSpeechFrame marks this frame and the pause count
									// starts at 1.
									if (detector.olderEnergy > detector.config.eouThreshold
											&& detector.oldEnergy > detector.config.eouThreshold
											&& detector.energy < detector.config.eouThreshold) {
										detector.lastSpeechFrame = detector.totalFrames;
										detector.silentFrames = 1;
									}
									// Example: lastSpeechFrame 40, maxPauseFrames 10 and
									// endOffsetFrames 5 reach silentFrames 10 at frame 49;
									// candidateEnd 45 is already past, so the state goes straight
									// to END instead of waiting in OUTUTT.
									if (detector.silentFrames >= detector.config.maxPauseFrames) {
										detector.state = EndpointState.OUTUTT;
										detector.candidateEnd = detector.lastSpeechFrame + detector.config.endOffsetFrames;
										if (detector.candidateEnd <= detector.totalFrames) {
											detector.state = EndpointState.END;
										}
									}
								}
								result = detector.state;
							}
						}
						pcm.endpointState = result;

						// Example: a findKth value of 2500 reports 39, while anything above 5000
						// is reported as it is.
						int level = PcmRecorder.findKth(pcm.scratch, 10);
						level = level <= 100 ? 0 : (level <= 1000 ? 19 : (level <= 3000 ? 39 : (level <= 5000 ? 59 : level)));
						DsrManager.getInstance().reportLevel(level);
						if (pcm.endpointState != EndpointState.ERROR) {
							long sp;
							// cancelRequested is set at the end of this branch, so it runs once
							// per session even while the tracker keeps reporting INUTT.
							if (pcm.endpointState == EndpointState.INUTT && !pcm.cancelRequested) {
								// pcm.sampleCount becomes the index in chunks of the first frame
								// to send: the detected start moved back by startOffsetFrames.
								pcm.sampleCount = pcm.endpointDetector.pendingStartFrame;
								pcm.speechStartMs = System.currentTimeMillis();
								if (pcm.endpointDispatcher != null) {
									pcm.endpointDispatcher.postStartEvent();
								}

								// replay buffered frames from the detected speech start
								if (pcm.sampleCount >= 0 && pcm.sampleCount < pcm.chunks.size()) {
									for (sampleCount = pcm.sampleCount; sampleCount < pcm.chunks.size(); ++sampleCount) {
										pcm.enqueueChunk((byte[]) pcm.chunks.get(sampleCount));
										pcm.speechStartMs -= 20L;
									}
								}

								// The buffer is then emptied, and the current chunk follows the
								// replayed ones.
								pcm.cancelRequested = true;
								pcm.chunks.clear();
								pcm.enqueueChunk(chunk);
							} else if (pcm.endpointState != EndpointState.OUTUTT && pcm.endpointState != EndpointState.END) {
								// After speech starts, every chunk is forwarded; on timeout or
								// stop the writer is capped at the frames from the start index
								// through this one. Example: start index 3 and pendingFrames 20
								// give maxFrames 18.
								if (pcm.cancelRequested) {
									sp = System.currentTimeMillis() - pcm.speechStartMs;
									if (sp > pcm.timeoutMs || pcm.stopRequested) {
										pcm.markEndpoint(sp);
										if (pcm.chunkWriter != null) {
											pcm.chunkWriter.maxFrames = pcm.pendingFrames + 1 - pcm.sampleCount;
											pcm.chunkWriter.finished = true;
											pcm.chunkWriter = null;
										}

										pcm.timeoutHit = true;
										if (pcm.frameWriter != null) {
											pcm.frameWriter = null;
										}
									}

									pcm.enqueueChunk(chunk);
								} else {
									// Before speech, the chunk is held for a possible replay; if
									// no speech comes within startTimeMs of the first held chunk,
									// or stop is requested, the recorder stops, the writer
									// finishes with no frame cap and the held chunks are dropped.
									pcm.chunks.add(chunk);
									if (pcm.lastTimestamp == 0L) {
										pcm.lastTimestamp = System.currentTimeMillis();
									}

									if (System.currentTimeMillis() - pcm.lastTimestamp > pcm.startTimeMs || pcm.stopRequested) {
										if (BaseApplication.getInstance().getRecorder().isRecording()) {
											BaseApplication.getInstance().getRecorder().stopRecording();
										}

										if (pcm.chunkWriter != null) {
											pcm.chunkWriter.finished = true;
											pcm.chunkWriter = null;
										}

										pcm.chunks.clear();
										pcm.timeoutHit = true;
										if (pcm.frameWriter != null) {
											pcm.frameWriter = null;
										}
									}
								}
							} else {
								// OUTUTT or END ends the session on its first such frame; this
								// chunk is forwarded only when its index equals candidateEnd, and
								// the writer is capped at candidateEnd minus the start index.
								sampleCount = pcm.endpointDetector.candidateEnd;
								if (sampleCount == pcm.pendingFrames) {
									pcm.enqueueChunk(chunk);
								}

								sp = System.currentTimeMillis() - pcm.speechStartMs;
								pcm.markEndpoint(sp);
								if (pcm.chunkWriter != null) {
									pcm.chunkWriter.maxFrames = sampleCount - pcm.sampleCount;
									pcm.chunkWriter.finished = true;
									pcm.chunkWriter = null;
								}

								pcm.timeoutHit = true;
								if (pcm.frameWriter != null) {
									pcm.frameWriter = null;
								}
							}
						}
					} else if (!pcm.timeoutHit && pcm.cancelRequested && pcm.pendingBytes > 0) {
						if (pcm.chunkWriter != null) {
							pcm.chunkWriter.maxFrames = pcm.pendingFrames + 1 - pcm.sampleCount;
						}

						pcm.enqueueChunk(pcm.leftover);
						if (pcm.frameWriter != null) {
							pcm.frameWriter = null;
						}

						pcm.pendingBytes = 0;
					}

					// Counts every polled chunk of any length, so before this increment it is the
					// current chunk's index.
					++pcm.pendingFrames;
				} else if (session.timeoutHit) {
					return;
				}
			}

			synchronized (this) {
				// Both continue paths reduce to one rule: loop again while timeoutHit is unset.
				if (frameQueue != null && frameQueue.size() > 0 && !session.timeoutHit) {
					continue;
				}
				if (!session.timeoutHit) {
					continue;
				}
			}
			return;
		}
	}
}
