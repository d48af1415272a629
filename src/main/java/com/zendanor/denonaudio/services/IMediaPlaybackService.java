/*
 * Defines the playback service's remote interface and the Binder plumbing that carries its calls
 * between processes. A client gets an implementation from Stub.asInterface: in the service's own
 * process that is the Stub subclass itself, and elsewhere a Proxy around the binder. Each Proxy
 * method writes the interface token and its arguments into a parcel, sends it with the method's
 * transaction code and blocks until the reply comes back. Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the implementation and writes a no-exception header
 * followed by any result. Both sides must agree on the descriptor, on every code and on the order
 * and type of every value.
 */
package com.zendanor.denonaudio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through a Proxy, each call is a blocking
 * transaction across processes. Called on a local Stub subclass, the same method runs directly on
 * the caller's thread.
 */
public interface IMediaPlaybackService extends IInterface {
	/**
	 * Each method here has one transaction code and one parcel layout, in the Stub case and in the
	 * Proxy method. A change to a signature must change both to match, or the receiving side will
	 * misread the arguments.
	 */
	public void openPath(String path, boolean isRadio) throws RemoteException;
	public void openStation(String name) throws RemoteException;
	public void refreshMetadata() throws RemoteException;
	public void stop() throws RemoteException;
	public void restoreLastItem() throws RemoteException;
	public void updateRadioArt() throws RemoteException;
	public void next() throws RemoteException;
	public boolean isStationPreset() throws RemoteException;
	public boolean restoreLastSource() throws RemoteException;
	public boolean isStreaming() throws RemoteException;
	public boolean isPlaying() throws RemoteException;
	public String getStationImage() throws RemoteException;
	public String getStreamTitle() throws RemoteException;
	public String getStreamArtist() throws RemoteException;
	public String getStationName() throws RemoteException;
	public String getStationId() throws RemoteException;
	public String getShowTitle() throws RemoteException;
	public String getStationUrl() throws RemoteException;
	public String getCurrentArtwork() throws RemoteException;
	public String getStationInfo() throws RemoteException;
	public String getStationSlogan() throws RemoteException;
	public String getShowId() throws RemoteException;
	public void play() throws RemoteException;
	public void previous() throws RemoteException;
	public String getStationDescription() throws RemoteException;
	public String getPath() throws RemoteException;
	/**
	 * The only method that takes an int before an array, and one of the few that both takes
	 * arguments and returns a String.
	 */
	public String queueTracks(int action, long[] ids) throws RemoteException;
	public String getTitle() throws RemoteException;
	public String getAlbum() throws RemoteException;
	public String getArtist() throws RemoteException;
	public int getQueueId() throws RemoteException;
	public int getVirtualizerStrength() throws RemoteException;
	public int getQueuePosition() throws RemoteException;
	public int getBassStrength() throws RemoteException;
	public int getShuffleMode() throws RemoteException;
	public int getRepeatMode() throws RemoteException;
	public int getAudioSessionId() throws RemoteException;
	public int getCurrentAudioId() throws RemoteException;
	public String getCurrentUri() throws RemoteException;
	public String getPositionText() throws RemoteException;
	public int getSleepMinutes() throws RemoteException;
	public long getAlbumId() throws RemoteException;
	/**
	 * Both the position and the result are longs, so both cross as eight-byte values.
	 */
	public long seekTo(long pos) throws RemoteException;
	public long getArtistId() throws RemoteException;
	public long getAudioId() throws RemoteException;
	public long getPosition() throws RemoteException;
	public long getDuration() throws RemoteException;
	/**
	 * May return null. A null array crosses as a null marker and arrives as null, which is
	 * different from an empty array.
	 */
	public long[] getQueue() throws RemoteException;
	public boolean isEffectEnabled() throws RemoteException;
	public boolean isBassBoostEnabled() throws RemoteException;
	
	public void setStationInfo(String info) throws RemoteException;
	public void setStationId(String id) throws RemoteException;
	public void setShowId(String showId) throws RemoteException;
	public void setStreamTitle(String title) throws RemoteException;
	public void setRadioOptionsUrl(String url) throws RemoteException;
	public void setStreamArtist(String artist) throws RemoteException;
	public void setStationUrl(String url) throws RemoteException;
	public void setCurrentArtwork(String url) throws RemoteException;
	public void setStationSlogan(String slogan) throws RemoteException;
	public void setShowTitle(String title) throws RemoteException;
	public void setQueuePosition(int index) throws RemoteException;
	public void setupQueue(boolean force) throws RemoteException;
	public void setStationPreset(boolean isPreset) throws RemoteException;
	public void setRepeatMode(int repeatMode) throws RemoteException;
	public void setStationDescription(String description) throws RemoteException;
	public void notifyChange(String action) throws RemoteException;
	public void setEffectEnabled(boolean enabled) throws RemoteException;
	public void setSleepTimer(int minutes) throws RemoteException;
	public void removeTrackFromQueue(int position) throws RemoteException;
	public void queueOption(int option, String name) throws RemoteException;
	/**
	 * The array comes first and the action second, the reverse of queueTracks.
	 */
	public void enqueue(long[] ids, int action) throws RemoteException;
	public void changeQueue(long[] list) throws RemoteException;
	public void openQueue(long[] list, int position) throws RemoteException;
	public void moveQueueItem(int from, int to) throws RemoteException;
	public void setStationImage(String url) throws RemoteException;
	public void pause() throws RemoteException;
	public void setShuffleMode(int shuffleMode) throws RemoteException;
	
	/**
	 * The result may be null, since a null string crosses the parcel as null.
	 */
	public String getPref(String key, String defaultValue) throws RemoteException;
	public void setBassBoost(boolean enabled) throws RemoteException;
	public void playQueueTrack(int position) throws RemoteException;
	public void setBandLevel(int level) throws RemoteException;
	public void setPreset(int preset) throws RemoteException;

	/**
	 * Service-side base for the interface. An implementation extends it and supplies the methods;
	 * onTransact unpacks each incoming call, runs the matching method and packs the result.
	 */
	abstract class Stub extends Binder implements IMediaPlaybackService {
		/**
		 * This descriptor is the identity both ends check. Proxy writes it as the interface token,
		 * and every handler below calls enforceInterface against it, so both processes must use
		 * this exact string. It matches the Java name of this interface, but renaming the
		 * interface does not change it.
		 */
		private static final String DESCRIPTOR = "com.zendanor.denonaudio.services.IMediaPlaybackService";
		/**
		 * Each code is part of the contract between the two processes, and the codes follow no
		 * declaration order. FIRST_CALL_TRANSACTION is 1, so openPath is sent as 1 and
		 * setPreset as 1 + 81 = 82. A new method needs an unused number no higher than
		 * LAST_CALL_TRANSACTION. Reusing or shifting a number would send calls to the wrong
		 * handler, which would then read the arguments with the wrong types.
		 */
		static final int TRANSACTION_openPath = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Code 2. The codes follow no grouping from here on, and a getter often sits far from its
		 * setter: setStationImage is 41 and getStationImage is 55.
		 */
		static final int TRANSACTION_openQueue = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getQueuePosition = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getAlbum = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getAlbumId = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getArtist = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_getArtistId = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_enqueue = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_getQueue = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_moveQueueItem = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_setQueuePosition = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_getPath = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_getAudioId = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_setShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_getShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getCurrentAudioId = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_getCurrentUri = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_getPositionText = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_setSleepTimer = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_getSleepMinutes = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_isStreaming = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_restoreLastSource = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_restoreLastItem = IBinder.FIRST_CALL_TRANSACTION + 35;
		/**
		 * getPref is code 37. A caller sending 37 with another method's layout would have its
		 * strings read as key and default.
		 */
		static final int TRANSACTION_getPref = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_refreshMetadata = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_getStationId = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_openStation = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_setStationImage = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_setStationInfo = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_setStationId = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_setShowId = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_setStationPreset = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_getStationName = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_setRadioOptionsUrl = IBinder.FIRST_CALL_TRANSACTION + 46;
		static final int TRANSACTION_setStreamArtist = IBinder.FIRST_CALL_TRANSACTION + 47;
		static final int TRANSACTION_setStreamTitle = IBinder.FIRST_CALL_TRANSACTION + 48;
		static final int TRANSACTION_getStreamArtist = IBinder.FIRST_CALL_TRANSACTION + 49;
		static final int TRANSACTION_getStreamTitle = IBinder.FIRST_CALL_TRANSACTION + 50;
		static final int TRANSACTION_setStationUrl = IBinder.FIRST_CALL_TRANSACTION + 51;
		static final int TRANSACTION_getStationUrl = IBinder.FIRST_CALL_TRANSACTION + 52;
		static final int TRANSACTION_setCurrentArtwork = IBinder.FIRST_CALL_TRANSACTION + 53;
		static final int TRANSACTION_getStationImage = IBinder.FIRST_CALL_TRANSACTION + 54;
		static final int TRANSACTION_getCurrentArtwork = IBinder.FIRST_CALL_TRANSACTION + 55;
		static final int TRANSACTION_getStationInfo = IBinder.FIRST_CALL_TRANSACTION + 56;
		static final int TRANSACTION_setStationSlogan = IBinder.FIRST_CALL_TRANSACTION + 57;
		static final int TRANSACTION_getStationSlogan = IBinder.FIRST_CALL_TRANSACTION + 58;
		static final int TRANSACTION_removeTrackFromQueue = IBinder.FIRST_CALL_TRANSACTION + 59;
		static final int TRANSACTION_setupQueue = IBinder.FIRST_CALL_TRANSACTION + 60;
		static final int TRANSACTION_getShowTitle = IBinder.FIRST_CALL_TRANSACTION + 61;
		static final int TRANSACTION_setShowTitle = IBinder.FIRST_CALL_TRANSACTION + 62;
		static final int TRANSACTION_isStationPreset = IBinder.FIRST_CALL_TRANSACTION + 63;
		static final int TRANSACTION_getShowId = IBinder.FIRST_CALL_TRANSACTION + 64;
		static final int TRANSACTION_updateRadioArt = IBinder.FIRST_CALL_TRANSACTION + 65;
		static final int TRANSACTION_setStationDescription = IBinder.FIRST_CALL_TRANSACTION + 66;
		static final int TRANSACTION_getStationDescription = IBinder.FIRST_CALL_TRANSACTION + 67;
		static final int TRANSACTION_notifyChange = IBinder.FIRST_CALL_TRANSACTION + 68;
		static final int TRANSACTION_getQueueId = IBinder.FIRST_CALL_TRANSACTION + 69;
		static final int TRANSACTION_queueTracks = IBinder.FIRST_CALL_TRANSACTION + 70;
		static final int TRANSACTION_playQueueTrack = IBinder.FIRST_CALL_TRANSACTION + 71;
		static final int TRANSACTION_queueOption = IBinder.FIRST_CALL_TRANSACTION + 72;
		static final int TRANSACTION_changeQueue = IBinder.FIRST_CALL_TRANSACTION + 73;
		static final int TRANSACTION_setEffectEnabled = IBinder.FIRST_CALL_TRANSACTION + 74;
		static final int TRANSACTION_isEffectEnabled = IBinder.FIRST_CALL_TRANSACTION + 75;
		static final int TRANSACTION_setBassBoost = IBinder.FIRST_CALL_TRANSACTION + 76;
		static final int TRANSACTION_isBassBoostEnabled = IBinder.FIRST_CALL_TRANSACTION + 77;
		static final int TRANSACTION_getVirtualizerStrength = IBinder.FIRST_CALL_TRANSACTION + 78;
		static final int TRANSACTION_setBandLevel = IBinder.FIRST_CALL_TRANSACTION + 79;
		static final int TRANSACTION_getBassStrength = IBinder.FIRST_CALL_TRANSACTION + 80;
		/**
		 * setPreset holds the highest code, 82. The next new method would take
		 * FIRST_CALL_TRANSACTION + 82, which is 83, in both the Stub and the Proxy.
		 */
		static final int TRANSACTION_setPreset = IBinder.FIRST_CALL_TRANSACTION + 81;
		
		/**
		 * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it.
		 * Because of this, asInterface in the same process returns the object itself instead of
		 * wrapping it in a Proxy.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. A binder in this process whose local interface matches
		 * is returned as is. Calls on it skip parceling, so arguments such as long arrays reach
		 * the implementation as the caller's own objects, and changes to them are shared. Any
		 * other binder gets a new Proxy on each call. Nothing here checks that the remote side
		 * speaks this descriptor; a mismatch surfaces on the first call, when enforceInterface
		 * rejects the token.
		 */
		public static IMediaPlaybackService asInterface(IBinder obj) {
			// Stays null when the binder is null, so callers must check the result before using
			// it.
			IMediaPlaybackService ret = null;
			
			if (obj != null) {
				// On a binder from another process, queryLocalInterface returns null, and the code
				// falls through to the Proxy branch.
				IInterface localized = obj.queryLocalInterface(DESCRIPTOR);
				if (localized != null && localized instanceof IMediaPlaybackService) {
					ret = (IMediaPlaybackService) localized;
				} else {
					// Builds a new Proxy on every call. Two Proxies around one binder send to the
					// same service and behave the same way.
					ret = new Proxy(obj);
				}
			}

			return ret;
		}

		/**
		 * The Stub is itself the binder, so it returns itself.
		 */
		public IBinder asBinder() {
			return this;
		}

		/**
		 * For remote calls this runs on a binder thread, so implementation methods can run at the
		 * same time as one another and as the service's own threads. Every code in the table
		 * returns true; only the default branch can return false.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean ret = true;
			
			switch (code) {
				// The framework's interface query carries no interface token, so this case answers
				// with the descriptor without calling enforceInterface.
				case INTERFACE_TRANSACTION: {
					// The descriptor is the whole reply here. No no-exception header comes before
					// it, unlike in every method case below.
					reply.writeString(DESCRIPTOR);
					break;
				}
				case TRANSACTION_openPath: {
					// enforceInterface rejects a parcel whose token is not DESCRIPTOR before any
					// argument is read. The same check starts every handler below.
					data.enforceInterface(DESCRIPTOR);
					// The path is read before the flag, matching Proxy's write order. Booleans
					// travel as ints, and any non-zero value reads as true.
					openPath(data.readString(), data.readInt() != 0);
					// openPath runs to completion before the header is written, so the Proxy
					// caller stays blocked for the whole open, however slow it is.
					reply.writeNoException();
					break;
				}
				case TRANSACTION_openQueue: {
					data.enforceInterface(DESCRIPTOR);
					// The array is read before the position int. createLongArray yields null when
					// the sender wrote a null array.
					openQueue(data.createLongArray(), data.readInt());
					// A null or empty array reaches openQueue unchanged, alongside whatever
					// position was sent.
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getQueuePosition: {
					data.enforceInterface(DESCRIPTOR);
					// The result is taken before writeNoException because the header must come
					// first in the reply. If the implementation throws, this case writes nothing
					// further.
					int tmp = getQueuePosition();
					reply.writeNoException();
					// An int result is read by readInt in the Proxy. The Stub and the Proxy must
					// use the same width, or the reply is misread.
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_isPlaying: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isPlaying();
					reply.writeNoException();
					// Booleans go back as 1 or 0; Proxy treats any non-zero value as true.
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_stop: {
					data.enforceInterface(DESCRIPTOR);
					// Void methods reply with the header alone, and the Proxy reads nothing after
					// readException. pause, play, previous and next below share this layout.
					stop();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_pause: {
					data.enforceInterface(DESCRIPTOR);
					pause();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_play: {
					data.enforceInterface(DESCRIPTOR);
					play();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_previous: {
					data.enforceInterface(DESCRIPTOR);
					previous();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_next: {
					data.enforceInterface(DESCRIPTOR);
					// next, like previous above it, carries no arguments. The command is the
					// transaction code alone.
					next();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getDuration: {
					data.enforceInterface(DESCRIPTOR);
					// A long result takes eight bytes. Proxy.getDuration reads it with readLong,
					// so changing either side to int would misread the reply.
					long tmp = getDuration();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_getPosition: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getPosition();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_seekTo: {
					data.enforceInterface(DESCRIPTOR);
					// The target position is read as a long, and the long that seekTo returns is
					// passed back unchanged.
					long tmp = seekTo(data.readLong());
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_getTitle: {
					data.enforceInterface(DESCRIPTOR);
					// A null title is written as a null marker and read back as null by the Proxy,
					// not as an empty string.
					String s = getTitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getAlbum: {
					data.enforceInterface(DESCRIPTOR);
					String s = getAlbum();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getAlbumId: {
					data.enforceInterface(DESCRIPTOR);
					// Any long, including -1, goes back unchanged. No value here is turned into an
					// error.
					long tmp = getAlbumId();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_getArtist: {
					data.enforceInterface(DESCRIPTOR);
					String s = getArtist();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getArtistId: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getArtistId();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_enqueue: {
					data.enforceInterface(DESCRIPTOR);
					// Unlike queueTracks, the array comes first here and the action int
					// second.
					enqueue(data.createLongArray(), data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getQueue: {
					data.enforceInterface(DESCRIPTOR);
					// For a remote caller the array is copied into the reply, so later changes to
					// it in the service do not reach that caller.
					long[] ids = getQueue();
					reply.writeNoException();
					// A null array is written as a null marker and arrives in Proxy as null.
					reply.writeLongArray(ids);
					break;
				}
				case TRANSACTION_moveQueueItem: {
					data.enforceInterface(DESCRIPTOR);
					// from is read before to. Both are plain ints, so swapping the reads would
					// silently reverse the move.
					moveQueueItem(data.readInt(), data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setQueuePosition: {
					data.enforceInterface(DESCRIPTOR);
					// The index is handed on exactly as sent; no range check is made at this
					// layer.
					setQueuePosition(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getPath: {
					data.enforceInterface(DESCRIPTOR);
					String s = getPath();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getAudioId: {
					data.enforceInterface(DESCRIPTOR);
					// getAudioId returns a long, while getCurrentAudioId below returns an int.
					// Each reply uses the width of its own method.
					long tmp = getAudioId();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_setShuffleMode: {
					data.enforceInterface(DESCRIPTOR);
					// The mode int passes through unchanged, and its meaning belongs to the
					// implementation.
					setShuffleMode(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getShuffleMode: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getShuffleMode();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_setRepeatMode: {
					data.enforceInterface(DESCRIPTOR);
					setRepeatMode(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getRepeatMode: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getRepeatMode();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getAudioSessionId: {
					data.enforceInterface(DESCRIPTOR);
					// The session ID is one int written after the header.
					int tmp = getAudioSessionId();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getCurrentAudioId: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getCurrentAudioId();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getCurrentUri: {
					data.enforceInterface(DESCRIPTOR);
					// The URI travels as a plain string, so a null URI stays null at the caller.
					String s = getCurrentUri();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getPositionText: {
					data.enforceInterface(DESCRIPTOR);
					String s = getPositionText();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setSleepTimer: {
					data.enforceInterface(DESCRIPTOR);
					// Minutes cross as one int. Zero and negative values pass through exactly as
					// sent.
					setSleepTimer(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getSleepMinutes: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getSleepMinutes();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_isStreaming: {
					data.enforceInterface(DESCRIPTOR);
					// Written as 1 or 0, the same encoding as isPlaying above.
					boolean tmp = isStreaming();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_restoreLastSource: {
					data.enforceInterface(DESCRIPTOR);
					// This call both acts and answers. The Proxy receives the boolean only after
					// restoreLastSource has finished its work here.
					boolean tmp = restoreLastSource();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_restoreLastItem: {
					data.enforceInterface(DESCRIPTOR);
					// Unlike restoreLastSource, this returns nothing, so only the header goes
					// back.
					restoreLastItem();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getPref: {
					data.enforceInterface(DESCRIPTOR);
					// key is read first, then defaultValue. Both are strings, so the types cannot
					// catch a swapped order.
					String s = getPref(data.readString(), data.readString());
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_refreshMetadata: {
					data.enforceInterface(DESCRIPTOR);
					refreshMetadata();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationId: {
					data.enforceInterface(DESCRIPTOR);
					// Station values cross as strings in both directions, and each station getter
					// has its setter under a separate, unrelated code.
					String s = getStationId();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_openStation: {
					data.enforceInterface(DESCRIPTOR);
					// The name is the only argument, and a null name reaches openStation as null.
					openStation(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStationImage: {
					data.enforceInterface(DESCRIPTOR);
					// setStationImage is code 41 and getStationImage is code 55. Renumbering
					// either breaks only its own direction, which makes such a mismatch easy to
					// miss.
					setStationImage(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStationInfo: {
					data.enforceInterface(DESCRIPTOR);
					setStationInfo(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStationId: {
					data.enforceInterface(DESCRIPTOR);
					setStationId(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setShowId: {
					data.enforceInterface(DESCRIPTOR);
					setShowId(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStationPreset: {
					data.enforceInterface(DESCRIPTOR);
					// The flag is read as an int and compared with zero, so a sender's 2 or -1
					// also means true.
					setStationPreset(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setRadioOptionsUrl: {
					data.enforceInterface(DESCRIPTOR);
					// setRadioOptionsUrl, code 47, has no getter in this interface. The URL goes
					// to the implementation exactly as read.
					setRadioOptionsUrl(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStreamArtist: {
					data.enforceInterface(DESCRIPTOR);
					setStreamArtist(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStreamTitle: {
					data.enforceInterface(DESCRIPTOR);
					setStreamTitle(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStreamArtist: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStreamArtist();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getStreamTitle: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStreamTitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setStationUrl: {
					data.enforceInterface(DESCRIPTOR);
					setStationUrl(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationUrl: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationUrl();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setCurrentArtwork: {
					data.enforceInterface(DESCRIPTOR);
					setCurrentArtwork(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationImage: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationImage();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getCurrentArtwork: {
					data.enforceInterface(DESCRIPTOR);
					String s = getCurrentArtwork();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getStationInfo: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationInfo();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setStationSlogan: {
					data.enforceInterface(DESCRIPTOR);
					setStationSlogan(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationSlogan: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationSlogan();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_removeTrackFromQueue: {
					data.enforceInterface(DESCRIPTOR);
					// The position int is handed over unchanged, and any reshuffling of the queue
					// happens in the implementation.
					removeTrackFromQueue(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setupQueue: {
					data.enforceInterface(DESCRIPTOR);
					// The force flag uses the same int encoding as the other boolean arguments,
					// with any non-zero value meaning true.
					setupQueue(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getShowTitle: {
					data.enforceInterface(DESCRIPTOR);
					String s = getShowTitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setShowTitle: {
					data.enforceInterface(DESCRIPTOR);
					setShowTitle(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isStationPreset: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isStationPreset();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_getShowId: {
					data.enforceInterface(DESCRIPTOR);
					String s = getShowId();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_updateRadioArt: {
					data.enforceInterface(DESCRIPTOR);
					// No arguments and no result. The Proxy call returns once updateRadioArt has
					// returned here.
					updateRadioArt();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setStationDescription: {
					data.enforceInterface(DESCRIPTOR);
					setStationDescription(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getStationDescription: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStationDescription();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_notifyChange: {
					data.enforceInterface(DESCRIPTOR);
					// The action string goes to the implementation as read. This dispatch does not
					// interpret it.
					notifyChange(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getQueueId: {
					data.enforceInterface(DESCRIPTOR);
					// getQueueId's int result uses the same layout as getQueuePosition, under code
					// 70 instead of 3.
					int i = getQueueId();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_queueTracks: {
					data.enforceInterface(DESCRIPTOR);
					// The action int comes before the id array here, unlike enqueue and
					// openQueue, where the array comes first.
					String s = queueTracks(data.readInt(), data.createLongArray());
					reply.writeNoException();
					// The String result is written after the header, like the string getters, and
					// may be null.
					reply.writeString(s);
					break;
				}
				case TRANSACTION_playQueueTrack: {
					data.enforceInterface(DESCRIPTOR);
					// The position is one int. setQueuePosition takes the same layout under its
					// own code, 21 instead of 72.
					playQueueTrack(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_queueOption: {
					data.enforceInterface(DESCRIPTOR);
					// option is read before name, the reverse of the order in enqueue.
					queueOption(data.readInt(), data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_changeQueue: {
					data.enforceInterface(DESCRIPTOR);
					// The array is the only argument, so a null array arrives at changeQueue as
					// null.
					changeQueue(data.createLongArray());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setEffectEnabled: {
					data.enforceInterface(DESCRIPTOR);
					setEffectEnabled(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isEffectEnabled: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isEffectEnabled();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_setBassBoost: {
					data.enforceInterface(DESCRIPTOR);
					// setBassBoost is code 77 and isBassBoostEnabled is 78. Each carries the flag
					// as an int, one inbound and one outbound.
					setBassBoost(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isBassBoostEnabled: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isBassBoostEnabled();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_getVirtualizerStrength: {
					data.enforceInterface(DESCRIPTOR);
					// The strength returns as a plain int, with no scaling or range check here.
					int i = getVirtualizerStrength();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_setBandLevel: {
					data.enforceInterface(DESCRIPTOR);
					// A single int level crosses; no other value travels with it.
					setBandLevel(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getBassStrength: {
					data.enforceInterface(DESCRIPTOR);
					int i = getBassStrength();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_setPreset: {
					data.enforceInterface(DESCRIPTOR);
					// setPreset is the last case, code 82. A new method needs a case here, a
					// constant above and a matching Proxy method below.
					setPreset(data.readInt());
					reply.writeNoException();
					break;
				}
				default: {
					// Codes outside this table go to Binder. It handles the framework's own codes
					// and returns false for the rest, so an unknown code reaches no handler here.
					ret = super.onTransact(code, data, reply, flags);
					break;
				}
			}

			// true for every handled code, otherwise whatever Binder returned. false tells the
			// framework that the code was not recognised.
			return ret;
		}
		
		/**
		 * Client-side implementation for binders from another process. Each method writes the
		 * token and its arguments in the order its Stub case reads them, transacts with its own
		 * code and decodes the reply only after readException.
		 */
		private static class Proxy implements IMediaPlaybackService {
			/**
			 * The service's binder, set once and used by every call. If the service's process has
			 * died, transact throws DeadObjectException, which is a RemoteException.
			 */
			private IBinder remote;
			
			/**
			 * asInterface builds a Proxy only for a non-null binder; this constructor does not
			 * check that itself.
			 */
			Proxy(IBinder remote) {
				this.remote = remote;
			}

			/**
			 * Returns the wrapped binder, not the Proxy, so passing it on hands out the service's
			 * binder.
			 */
			public IBinder asBinder() {
				return remote;
			}
			
			/**
			 * This pattern is shared by every method below. Both parcels come from Parcel's pool
			 * and go back in finally, even when transact or readException throws, so neither leaks
			 * on failure. Neither may be touched after recycle.
			 */
			public void openPath(String path, boolean isRadio) throws RemoteException {
				// obtain takes parcels from a shared pool. data holds the request, and reply
				// receives the service's answer.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// The token must be written first, because the service's enforceInterface
					// reads it before anything else.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					// The boolean is written as 1 or 0, and the Stub reads any non-zero value as
					// true.
					data.writeInt(isRadio ? 1 : 0);
					// Flags 0 makes this a two-way call: this thread blocks until the service's
					// onTransact returns.
					remote.transact(TRANSACTION_openPath, data, reply, 0);
					// readException rethrows an exception the service wrote into the reply, and
					// otherwise consumes the no-exception header. It must run before any result is
					// read.
					reply.readException();
				} finally {
					// reply is recycled before data. The order makes no difference, as long as
					// both run.
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Request: the token, then the name. Reply: the header only.
			 */
			public void openStation(String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null name is written as a null marker, and the Stub's readString returns
					// null for it.
					data.writeString(name);
					remote.transact(TRANSACTION_openStation, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * A request holding only the token, and a reply holding only the header. The call
			 * returns once refreshMetadata has finished in the service.
			 */
			public void refreshMetadata() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_refreshMetadata, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Same layout as refreshMetadata, with only the code different. When copying one of
			 * these methods to make another, the code must change too.
			 */
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void restoreLastItem() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_restoreLastItem, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * updateRadioArt is code 66 and shares this empty layout.
			 */
			public void updateRadioArt() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_updateRadioArt, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * next is code 9. previous, play and pause use the same empty layout under their own
			 * codes.
			 */
			public void next() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_next, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public boolean isStationPreset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				// ret is assigned only after readException, so when an exception is rethrown the
				// method leaves without producing a value.
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isStationPreset, data, reply, 0);
					reply.readException();
					// The value is taken out before finally recycles the reply, because a recycled
					// parcel may already be reused. Any non-zero int decodes as true.
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			/**
			 * Unlike the plain getters, this makes the service act before it answers. The boolean
			 * is its result and arrives only after that work is done.
			 */
			public boolean restoreLastSource() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_restoreLastSource, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public boolean isStreaming() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isStreaming, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * Reads the 1 or 0 written by the Stub's isPlaying case. Any non-zero value decodes as
			 * true.
			 */
			public boolean isPlaying() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isPlaying, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStationImage() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationImage, data, reply, 0);
					reply.readException();
					// readString returns null when the service wrote null, so callers of these
					// string getters must allow for null.
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * Same layout as getStationImage: the token goes in, and the header and one string
			 * come out.
			 */
			public String getStreamTitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStreamTitle, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStreamArtist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStreamArtist, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * getStationName is code 46, and the result may be null.
			 */
			public String getStationName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * getStationId is code 39, while its setter setStationId is 43.
			 */
			public String getStationId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationId, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getShowTitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getShowTitle, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStationUrl() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationUrl, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getCurrentArtwork() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCurrentArtwork, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStationInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationInfo, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStationSlogan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationSlogan, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getShowId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getShowId, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * play is code 7, pause 6 and stop 5. All three send only the token.
			 */
			public void play() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_play, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void previous() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_previous, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public String getStationDescription() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStationDescription, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getPath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPath, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String queueTracks(int action, long[] ids) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// action is written before ids, matching the read order in the Stub's
					// queueTracks case.
					data.writeInt(action);
					// A null ids array is written as a null marker and reaches the service as
					// null.
					data.writeLongArray(ids);
					remote.transact(TRANSACTION_queueTracks, data, reply, 0);
					reply.readException();
					// The String is read only after readException has confirmed that no exception
					// was written.
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getTitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getTitle, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getAlbum() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAlbum, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getArtist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getArtist, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * Int results are read with readInt right after the header. A Stub case that wrote a
			 * long here would misalign the reply.
			 */
			public int getQueueId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getQueueId, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getQueuePosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getQueuePosition, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getVirtualizerStrength() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getVirtualizerStrength, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getBassStrength() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getBassStrength, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getShuffleMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getShuffleMode, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getRepeatMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRepeatMode, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getAudioSessionId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAudioSessionId, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * Returns an int, while getAudioId returns a long. The two are separate calls with
			 * separate codes, 29 and 23.
			 */
			public int getCurrentAudioId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCurrentAudioId, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getCurrentUri() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCurrentUri, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getPositionText() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPositionText, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * The minute count is an int. setSleepTimer sends the same width the other way.
			 */
			public int getSleepMinutes() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSleepMinutes, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * Long results use readLong, matching the Stub's writeLong for code 15.
			 */
			public long getAlbumId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAlbumId, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getDuration, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long getPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPosition, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long getArtistId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getArtistId, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			/**
			 * getAudioId is code 23 and returns a long.
			 */
			public long getAudioId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAudioId, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long seekTo(long pos) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The position goes out as a long. The service's returned long is read only
					// after the no-exception header.
					data.writeLong(pos);
					remote.transact(TRANSACTION_seekTo, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long[] getQueue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long[] ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getQueue, data, reply, 0);
					reply.readException();
					// createLongArray returns null if the service wrote a null array, and a
					// zero-length array for a zero-length one.
					ret = reply.createLongArray();
				} finally {
					reply.recycle();
					data.recycle();
				}

				// The returned array is newly built from the reply, so the caller owns it and the
				// service never sees changes made to it.
				return ret;
			}
			
			/**
			 * setEffectEnabled is code 75 and isEffectEnabled 76, one sending the flag and one
			 * reading it back.
			 */
			public boolean isEffectEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isEffectEnabled, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			public boolean isBassBoostEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isBassBoostEnabled, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}


			/**
			 * String setters write one string after the token and read back only the header.
			 */
			public void setStationInfo(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null info is sent as a null marker and reaches setStationInfo as null.
					data.writeString(info);
					remote.transact(TRANSACTION_setStationInfo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStationId(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					remote.transact(TRANSACTION_setStationId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShowId(String showId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(showId);
					remote.transact(TRANSACTION_setShowId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStreamTitle(String title) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(title);
					remote.transact(TRANSACTION_setStreamTitle, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * setRadioOptionsUrl sends one string under code 47, and no call reads the value back.
			 */
			public void setRadioOptionsUrl(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					remote.transact(TRANSACTION_setRadioOptionsUrl, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStreamArtist(String artist) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(artist);
					remote.transact(TRANSACTION_setStreamArtist, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStationUrl(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					remote.transact(TRANSACTION_setStationUrl, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setCurrentArtwork(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					remote.transact(TRANSACTION_setCurrentArtwork, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStationSlogan(String slogan) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(slogan);
					remote.transact(TRANSACTION_setStationSlogan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShowTitle(String title) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(title);
					remote.transact(TRANSACTION_setShowTitle, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The index goes out as an int, with no range check on this side.
			 */
			public void setQueuePosition(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					remote.transact(TRANSACTION_setQueuePosition, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setupQueue(boolean force) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boolean goes out as 1 or 0. The same encoding is used by
					// setStationPreset, setEffectEnabled and setBassBoost.
					data.writeInt(force ? 1 : 0);
					remote.transact(TRANSACTION_setupQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStationPreset(boolean isPreset) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isPreset ? 1 : 0);
					remote.transact(TRANSACTION_setStationPreset, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setEffectEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					remote.transact(TRANSACTION_setEffectEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Minutes go out as one int, read by the Stub's setSleepTimer case with readInt.
			 */
			public void setSleepTimer(int minutes) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(minutes);
					remote.transact(TRANSACTION_setSleepTimer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * The mode value is sent as given; which values are accepted is up to the service.
			 */
			public void setRepeatMode(int repeatMode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(repeatMode);
					remote.transact(TRANSACTION_setRepeatMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStationDescription(String description) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(description);
					remote.transact(TRANSACTION_setStationDescription, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * The action string is sent as given, and the call returns only after the service has
			 * handled it.
			 */
			public void notifyChange(String action) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(action);
					remote.transact(TRANSACTION_notifyChange, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * position is one int, and the service sees exactly the value sent.
			 */
			public void removeTrackFromQueue(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					remote.transact(TRANSACTION_removeTrackFromQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void queueOption(int option, String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// option is written before name, the opposite of enqueue. The Stub reads
					// in this same order.
					data.writeInt(option);
					data.writeString(name);
					remote.transact(TRANSACTION_queueOption, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void enqueue(long[] ids, int action) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The array is written before action, the order in which the Stub calls
					// createLongArray and then readInt.
					data.writeLongArray(ids);
					data.writeInt(action);
					remote.transact(TRANSACTION_enqueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * The whole list is copied into the request, so changes the caller makes to it after
			 * the call do not reach the service.
			 */
			public void changeQueue(long[] list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null list is written as a null marker and arrives as null.
					data.writeLongArray(list);
					remote.transact(TRANSACTION_changeQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void openQueue(long[] list, int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// list is written before position, matching the Stub's openQueue case.
					data.writeLongArray(list);
					data.writeInt(position);
					remote.transact(TRANSACTION_openQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void moveQueueItem(int from, int to) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// from is written before to. Both are plain ints, so a swap on either side
					// would silently reverse the move.
					data.writeInt(from);
					data.writeInt(to);
					remote.transact(TRANSACTION_moveQueueItem, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * setStationImage is code 41, and its value is read back through getStationImage, code
			 * 55.
			 */
			public void setStationImage(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					remote.transact(TRANSACTION_setStationImage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pause, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * setShuffleMode is code 24, and getShuffleMode is 25.
			 */
			public void setShuffleMode(int shuffleMode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(shuffleMode);
					remote.transact(TRANSACTION_setShuffleMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}


			public String getPref(String key, String defaultValue) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// key is written before defaultValue, the order the Stub reads them. The types
					// cannot catch a swapped order.
					data.writeString(key);
					data.writeString(defaultValue);
					remote.transact(TRANSACTION_getPref, data, reply, 0);
					reply.readException();
					// The result is read after the header and may be null.
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}

			/**
			 * The flag goes out as 1 or 0, and the Stub's setBassBoost case reads any non-zero
			 * value as true.
			 */
			public void setBassBoost(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					remote.transact(TRANSACTION_setBassBoost, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * playQueueTrack is code 72, and the position is sent as one int.
			 */
			public void playQueueTrack(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					remote.transact(TRANSACTION_playQueueTrack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * setBandLevel is code 80 and sends one int with no other argument.
			 */
			public void setBandLevel(int level) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(level);
					remote.transact(TRANSACTION_setBandLevel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * setPreset is code 82, the highest in use. A new method must be added to this Proxy
			 * and to the Stub together.
			 */
			public void setPreset(int preset) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(preset);
					remote.transact(TRANSACTION_setPreset, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		};
	};
}
