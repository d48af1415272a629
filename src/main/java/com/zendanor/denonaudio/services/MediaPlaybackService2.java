package com.zendanor.denonaudio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaPlaybackService2 extends IInterface {
	public void openFileWithOptions(String path, boolean play) throws RemoteException;
	public void openFile(String path) throws RemoteException;
	public void play() throws RemoteException;
	public void previous() throws RemoteException;
	public void stop() throws RemoteException;
	public void next() throws RemoteException;
	public void skipForward() throws RemoteException;
	public boolean isPlaying3() throws RemoteException;
	public boolean isLocal() throws RemoteException;
	public boolean isStreaming() throws RemoteException;
	public boolean isInitialized() throws RemoteException;
	public String getGenre() throws RemoteException;
	public String getAlbumArtPath() throws RemoteException;
	public String getArtistName() throws RemoteException;
	public String getAlbumName() throws RemoteException;
	public String getTrackName() throws RemoteException;
	public String getFilePath() throws RemoteException;
	public String getPath3() throws RemoteException;
	public String getTitle() throws RemoteException;
	public String getQueueTitle() throws RemoteException;
	public String getPlaylistName() throws RemoteException;
	public String getArtistDisplay() throws RemoteException;
	public void cancelPlayback() throws RemoteException;
	public void reload() throws RemoteException;
	public String getLyrics() throws RemoteException;
	public String getSubtitle() throws RemoteException;
	public String getNameForIds(int type, long[] ids) throws RemoteException;
	public String getStatusText() throws RemoteException;
	public String getDisplayName() throws RemoteException;
	public String getSourceName() throws RemoteException;
	public int getRepeatMode() throws RemoteException;
	public int getQueuePosition() throws RemoteException;
	public int getAudioSessionId() throws RemoteException;
	public int getShuffleMode() throws RemoteException;
	public int getBitrate() throws RemoteException;
	public int getSampleRate() throws RemoteException;
	public int getChannelCount() throws RemoteException;
	public int getVolumeLevel() throws RemoteException;
	public String getEncoder() throws RemoteException;
	public String getMimeType() throws RemoteException;
	public int getFormat() throws RemoteException;
	public long getBufferedPosition() throws RemoteException;
	public long seekTo(long pos) throws RemoteException;
	public long getTrackId() throws RemoteException;
	public long getTrackLength() throws RemoteException;
	public long getDuration() throws RemoteException;
	public long getPosition() throws RemoteException;
	public long[] getQueueIds() throws RemoteException;
	public boolean isShuffleEnabled() throws RemoteException;
	public boolean isRepeatEnabled() throws RemoteException;
	
	public void setPlaylistName(String name) throws RemoteException;
	public void setArtistName(String name) throws RemoteException;
	public void setCoverPath(String coverpath) throws RemoteException;
	public void setGenreName(String genre) throws RemoteException;
	public void setLyricsPath(String lrcpath) throws RemoteException;
	public void setTitleOverride(String title) throws RemoteException;
	public void setArtistOverride(String artist) throws RemoteException;
	public void setStatusText(String status) throws RemoteException;
	public void setDisplayName(String displayname) throws RemoteException;
	public void setSourceName(String sourcename) throws RemoteException;
	public void setQueuePosition(int index) throws RemoteException;
	public void setRepeatEnabled(boolean repeat) throws RemoteException;
	public void setShuffle(boolean shuffle) throws RemoteException;
	public void setShuffleMode(int shufflemode) throws RemoteException;
	public void setDisplayPath(String displaypath) throws RemoteException;
	public void setTrackKey(String id) throws RemoteException;
	public void setShuffleEnabled(boolean shuffle) throws RemoteException;
	public void setPlaybackMode(int playbackmode) throws RemoteException;
	public void setVolume(int volume) throws RemoteException;
	public void insertPath(int position, String path) throws RemoteException;
	public void insertIds(long[] ids, int position) throws RemoteException;
	public void enqueue(long[] list) throws RemoteException;
	public void enqueueIds(long[] list, int action) throws RemoteException;
	public void moveQueueItem(int from, int to) throws RemoteException;
	public void removeTrack(String id) throws RemoteException;
	public void clearQueue() throws RemoteException;
	public void removeQueueItem(int position) throws RemoteException;
	
	public String lookupName(String value, String defaultVal) throws RemoteException;
	public void setMuted(boolean mute) throws RemoteException;
	public void setBalance(int balance) throws RemoteException;
	public void setBassLevel(int basslevel) throws RemoteException;
	public void setTreble(int treblelevel) throws RemoteException;

	/**
	 * Service-side base for the interface. An implementation extends it and supplies the methods;
	 * onTransact unpacks each incoming call, runs the matching method and packs the result.
	 */
	abstract class Stub extends Binder implements MediaPlaybackService2 {
		/**
		 * This descriptor is the identity both ends check. Proxy writes it as the interface token,
		 * and every handler below calls enforceInterface against it, so both processes must use
		 * this exact string. It is not the Java name of this interface, and renaming the interface
		 * does not change it.
		 */
		private static final String DESCRIPTOR = "com.zendanor.denonaudio.services.IMediaPlaybackService";
		/**
		 * Each code is part of the contract between the two processes, and the codes follow no
		 * declaration order. FIRST_CALL_TRANSACTION is 1, so openFileWithOptions is sent as 1 and
		 * setTreble as 1 + 81 = 82. A new method needs an unused number no higher than
		 * LAST_CALL_TRANSACTION. Reusing or shifting a number would send calls to the wrong
		 * handler, which would then read the arguments with the wrong types.
		 */
		static final int TRANSACTION_openFileWithOptions = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_enqueueIds = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isInitialized = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_clearQueue = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_cancelPlayback = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_reload = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_skipForward = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getStatusText = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getDisplayName = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getBufferedPosition = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getSourceName = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_getTrackId = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_insertIds = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_getQueueIds = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_moveQueueItem = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_setQueuePosition = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_getSubtitle = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_getTrackLength = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_removeQueueItem = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_getBitrate = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_setShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getSampleRate = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_getChannelCount = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getVolumeLevel = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_getEncoder = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_getMimeType = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_setPlaybackMode = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_getFormat = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_isStreaming = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_isLocal = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_lookupName = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_getTrackName = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_openFile = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_removeTrack = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_setPlaylistName = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_setArtistName = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_setCoverPath = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_setShuffle = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_getAlbumName = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_setLyricsPath = IBinder.FIRST_CALL_TRANSACTION + 46;
		static final int TRANSACTION_setTitleOverride = IBinder.FIRST_CALL_TRANSACTION + 47;
		static final int TRANSACTION_setGenreName = IBinder.FIRST_CALL_TRANSACTION + 48;
		static final int TRANSACTION_getArtistName = IBinder.FIRST_CALL_TRANSACTION + 49;
		static final int TRANSACTION_getAlbumArtPath = IBinder.FIRST_CALL_TRANSACTION + 50;
		static final int TRANSACTION_setArtistOverride = IBinder.FIRST_CALL_TRANSACTION + 51;
		static final int TRANSACTION_getPath3 = IBinder.FIRST_CALL_TRANSACTION + 52;
		static final int TRANSACTION_setStatusText = IBinder.FIRST_CALL_TRANSACTION + 53;
		static final int TRANSACTION_getGenre = IBinder.FIRST_CALL_TRANSACTION + 54;
		static final int TRANSACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 55;
		static final int TRANSACTION_getQueueTitle = IBinder.FIRST_CALL_TRANSACTION + 56;
		static final int TRANSACTION_setDisplayName = IBinder.FIRST_CALL_TRANSACTION + 57;
		static final int TRANSACTION_getPlaylistName = IBinder.FIRST_CALL_TRANSACTION + 58;
		static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 59;
		static final int TRANSACTION_setRepeatEnabled = IBinder.FIRST_CALL_TRANSACTION + 60;
		static final int TRANSACTION_getFilePath = IBinder.FIRST_CALL_TRANSACTION + 61;
		static final int TRANSACTION_setSourceName = IBinder.FIRST_CALL_TRANSACTION + 62;
		static final int TRANSACTION_isPlaying3 = IBinder.FIRST_CALL_TRANSACTION + 63;
		static final int TRANSACTION_getArtistDisplay = IBinder.FIRST_CALL_TRANSACTION + 64;
		static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 65;
		static final int TRANSACTION_setDisplayPath = IBinder.FIRST_CALL_TRANSACTION + 66;
		static final int TRANSACTION_getLyrics = IBinder.FIRST_CALL_TRANSACTION + 67;
		static final int TRANSACTION_setTrackKey = IBinder.FIRST_CALL_TRANSACTION + 68;
		static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 69;
		static final int TRANSACTION_getNameForIds = IBinder.FIRST_CALL_TRANSACTION + 70;
		static final int TRANSACTION_setBalance = IBinder.FIRST_CALL_TRANSACTION + 71;
		static final int TRANSACTION_insertPath = IBinder.FIRST_CALL_TRANSACTION + 72;
		static final int TRANSACTION_enqueue = IBinder.FIRST_CALL_TRANSACTION + 73;
		static final int TRANSACTION_setShuffleEnabled = IBinder.FIRST_CALL_TRANSACTION + 74;
		static final int TRANSACTION_isShuffleEnabled = IBinder.FIRST_CALL_TRANSACTION + 75;
		static final int TRANSACTION_setMuted = IBinder.FIRST_CALL_TRANSACTION + 76;
		static final int TRANSACTION_isRepeatEnabled = IBinder.FIRST_CALL_TRANSACTION + 77;
		static final int TRANSACTION_getQueuePosition = IBinder.FIRST_CALL_TRANSACTION + 78;
		static final int TRANSACTION_setBassLevel = IBinder.FIRST_CALL_TRANSACTION + 79;
		static final int TRANSACTION_getShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 80;
		static final int TRANSACTION_setTreble = IBinder.FIRST_CALL_TRANSACTION + 81;
		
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
		public static MediaPlaybackService2 asInterface(IBinder obj) {
			MediaPlaybackService2 ret = null;
			
			if (obj != null) {
				IInterface localized = obj.queryLocalInterface(DESCRIPTOR);
				if (localized != null && localized instanceof MediaPlaybackService2) {
					ret = (MediaPlaybackService2) localized;
				} else {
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

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean ret = true;
			
			switch (code) {
				// The framework's interface query carries no interface token, so this case answers
				// with the descriptor without calling enforceInterface.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					break;
				}
				case TRANSACTION_openFileWithOptions: {
					// enforceInterface rejects a parcel whose token is not DESCRIPTOR before any
					// argument is read. The same check starts every handler below.
					data.enforceInterface(DESCRIPTOR);
					// The path is read before the flag, matching Proxy's write order. Booleans
					// travel as ints, and any non-zero value reads as true.
					openFileWithOptions(data.readString(), data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_enqueueIds: {
					data.enforceInterface(DESCRIPTOR);
					// The array is read before the action int. createLongArray yields null when
					// the sender wrote a null array.
					enqueueIds(data.createLongArray(), data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getAudioSessionId: {
					data.enforceInterface(DESCRIPTOR);
					// The result is taken before writeNoException because the header must come
					// first in the reply. If the implementation throws, this case writes nothing
					// further.
					int tmp = getAudioSessionId();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_isInitialized: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isInitialized();
					reply.writeNoException();
					// Booleans go back as 1 or 0; Proxy treats any non-zero value as true.
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_previous: {
					data.enforceInterface(DESCRIPTOR);
					previous();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_clearQueue: {
					data.enforceInterface(DESCRIPTOR);
					clearQueue();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_cancelPlayback: {
					data.enforceInterface(DESCRIPTOR);
					cancelPlayback();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_reload: {
					data.enforceInterface(DESCRIPTOR);
					reload();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_skipForward: {
					data.enforceInterface(DESCRIPTOR);
					skipForward();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getPosition: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getPosition();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_getDuration: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getDuration();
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
				case TRANSACTION_getStatusText: {
					data.enforceInterface(DESCRIPTOR);
					String s = getStatusText();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getDisplayName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getDisplayName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getBufferedPosition: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getBufferedPosition();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_getSourceName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getSourceName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getTrackId: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getTrackId();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_insertIds: {
					data.enforceInterface(DESCRIPTOR);
					// Unlike getNameForIds, the array comes first here and the position int
					// second.
					insertIds(data.createLongArray(), data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getQueueIds: {
					data.enforceInterface(DESCRIPTOR);
					long[] ids = getQueueIds();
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
					setQueuePosition(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getSubtitle: {
					data.enforceInterface(DESCRIPTOR);
					String s = getSubtitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getTrackLength: {
					data.enforceInterface(DESCRIPTOR);
					long tmp = getTrackLength();
					reply.writeNoException();
					reply.writeLong(tmp);
					break;
				}
				case TRANSACTION_removeQueueItem: {
					data.enforceInterface(DESCRIPTOR);
					removeQueueItem(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getBitrate: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getBitrate();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_setShuffleMode: {
					data.enforceInterface(DESCRIPTOR);
					setShuffleMode(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getSampleRate: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getSampleRate();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getChannelCount: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getChannelCount();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getVolumeLevel: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getVolumeLevel();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_getEncoder: {
					data.enforceInterface(DESCRIPTOR);
					String s = getEncoder();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getMimeType: {
					data.enforceInterface(DESCRIPTOR);
					String s = getMimeType();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setPlaybackMode: {
					data.enforceInterface(DESCRIPTOR);
					setPlaybackMode(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getFormat: {
					data.enforceInterface(DESCRIPTOR);
					int tmp = getFormat();
					reply.writeNoException();
					reply.writeInt(tmp);
					break;
				}
				case TRANSACTION_isStreaming: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isStreaming();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_isLocal: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isLocal();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_stop: {
					data.enforceInterface(DESCRIPTOR);
					stop();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_lookupName: {
					data.enforceInterface(DESCRIPTOR);
					// value is read first, then defaultVal. Both are strings, so the types cannot
					// catch a swapped order.
					String s = lookupName(data.readString(), data.readString());
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_play: {
					data.enforceInterface(DESCRIPTOR);
					play();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getTrackName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getTrackName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_openFile: {
					data.enforceInterface(DESCRIPTOR);
					openFile(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_removeTrack: {
					data.enforceInterface(DESCRIPTOR);
					removeTrack(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setPlaylistName: {
					data.enforceInterface(DESCRIPTOR);
					setPlaylistName(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setArtistName: {
					data.enforceInterface(DESCRIPTOR);
					setArtistName(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setCoverPath: {
					data.enforceInterface(DESCRIPTOR);
					setCoverPath(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setShuffle: {
					data.enforceInterface(DESCRIPTOR);
					setShuffle(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getAlbumName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getAlbumName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setLyricsPath: {
					data.enforceInterface(DESCRIPTOR);
					setLyricsPath(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setTitleOverride: {
					data.enforceInterface(DESCRIPTOR);
					setTitleOverride(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setGenreName: {
					data.enforceInterface(DESCRIPTOR);
					setGenreName(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getArtistName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getArtistName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getAlbumArtPath: {
					data.enforceInterface(DESCRIPTOR);
					String s = getAlbumArtPath();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setArtistOverride: {
					data.enforceInterface(DESCRIPTOR);
					setArtistOverride(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getPath3: {
					data.enforceInterface(DESCRIPTOR);
					String s = getPath3();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setStatusText: {
					data.enforceInterface(DESCRIPTOR);
					setStatusText(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getGenre: {
					data.enforceInterface(DESCRIPTOR);
					String s = getGenre();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getTitle: {
					data.enforceInterface(DESCRIPTOR);
					String s = getTitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_getQueueTitle: {
					data.enforceInterface(DESCRIPTOR);
					String s = getQueueTitle();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setDisplayName: {
					data.enforceInterface(DESCRIPTOR);
					setDisplayName(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getPlaylistName: {
					data.enforceInterface(DESCRIPTOR);
					String s = getPlaylistName();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setVolume: {
					data.enforceInterface(DESCRIPTOR);
					setVolume(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setRepeatEnabled: {
					data.enforceInterface(DESCRIPTOR);
					setRepeatEnabled(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getFilePath: {
					data.enforceInterface(DESCRIPTOR);
					String s = getFilePath();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setSourceName: {
					data.enforceInterface(DESCRIPTOR);
					setSourceName(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isPlaying3: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isPlaying3();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_getArtistDisplay: {
					data.enforceInterface(DESCRIPTOR);
					String s = getArtistDisplay();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_next: {
					data.enforceInterface(DESCRIPTOR);
					next();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setDisplayPath: {
					data.enforceInterface(DESCRIPTOR);
					setDisplayPath(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getLyrics: {
					data.enforceInterface(DESCRIPTOR);
					String s = getLyrics();
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setTrackKey: {
					data.enforceInterface(DESCRIPTOR);
					setTrackKey(data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getRepeatMode: {
					data.enforceInterface(DESCRIPTOR);
					int i = getRepeatMode();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_getNameForIds: {
					data.enforceInterface(DESCRIPTOR);
					// The type int comes before the id array here, unlike insertIds and
					// enqueueIds, where the array comes first.
					String s = getNameForIds(data.readInt(), data.createLongArray());
					reply.writeNoException();
					reply.writeString(s);
					break;
				}
				case TRANSACTION_setBalance: {
					data.enforceInterface(DESCRIPTOR);
					setBalance(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_insertPath: {
					data.enforceInterface(DESCRIPTOR);
					// position is read before path, the reverse of the order in insertIds.
					insertPath(data.readInt(), data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_enqueue: {
					data.enforceInterface(DESCRIPTOR);
					enqueue(data.createLongArray());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setShuffleEnabled: {
					data.enforceInterface(DESCRIPTOR);
					setShuffleEnabled(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isShuffleEnabled: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isShuffleEnabled();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_setMuted: {
					data.enforceInterface(DESCRIPTOR);
					setMuted(data.readInt() != 0);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isRepeatEnabled: {
					data.enforceInterface(DESCRIPTOR);
					boolean tmp = isRepeatEnabled();
					reply.writeNoException();
					reply.writeInt(tmp ? 1 : 0);
					break;
				}
				case TRANSACTION_getQueuePosition: {
					data.enforceInterface(DESCRIPTOR);
					int i = getQueuePosition();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_setBassLevel: {
					data.enforceInterface(DESCRIPTOR);
					setBassLevel(data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getShuffleMode: {
					data.enforceInterface(DESCRIPTOR);
					int i = getShuffleMode();
					reply.writeNoException();
					reply.writeInt(i);
					break;
				}
				case TRANSACTION_setTreble: {
					data.enforceInterface(DESCRIPTOR);
					setTreble(data.readInt());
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

			return ret;
		}
		
		private static class Proxy implements MediaPlaybackService2 {
			private IBinder remote;
			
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
			public void openFileWithOptions(String path, boolean play) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// The token must be written first, because the service's enforceInterface
					// reads it before anything else.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					// The boolean is written as 1 or 0, and the Stub reads any non-zero value as
					// true.
					data.writeInt(play ? 1 : 0);
					// Flags 0 makes this a two-way call: this thread blocks until the service's
					// onTransact returns.
					remote.transact(TRANSACTION_openFileWithOptions, data, reply, 0);
					// readException rethrows an exception the service wrote into the reply, and
					// otherwise consumes the no-exception header. It must run before any result is
					// read.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void openFile(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					remote.transact(TRANSACTION_openFile, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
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

			public void skipForward() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_skipForward, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public boolean isPlaying3() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isPlaying3, data, reply, 0);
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

			public boolean isLocal() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isLocal, data, reply, 0);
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
			
			public boolean isInitialized() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isInitialized, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getGenre() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getGenre, data, reply, 0);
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
			
			public String getAlbumArtPath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAlbumArtPath, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getArtistName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getArtistName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getAlbumName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getAlbumName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getTrackName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getTrackName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getFilePath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getFilePath, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getPath3() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPath3, data, reply, 0);
					reply.readException();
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
			
			public String getQueueTitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getQueueTitle, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getPlaylistName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPlaylistName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getArtistDisplay() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getArtistDisplay, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public void cancelPlayback() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelPlayback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void reload() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_reload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public String getLyrics() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getLyrics, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getSubtitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSubtitle, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getNameForIds(int type, long[] ids) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// type is written before ids, matching the read order in the Stub's
					// getNameForIds case.
					data.writeInt(type);
					// A null ids array is written as a null marker and reaches the service as
					// null.
					data.writeLongArray(ids);
					remote.transact(TRANSACTION_getNameForIds, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getStatusText() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getStatusText, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getDisplayName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getDisplayName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getSourceName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSourceName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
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
			
			public int getBitrate() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getBitrate, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getSampleRate() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSampleRate, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getChannelCount() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getChannelCount, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getVolumeLevel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getVolumeLevel, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getEncoder() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getEncoder, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public String getMimeType() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getMimeType, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public int getFormat() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getFormat, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long getBufferedPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getBufferedPosition, data, reply, 0);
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
			
			public long getTrackId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getTrackId, data, reply, 0);
					reply.readException();
					ret = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public long getTrackLength() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getTrackLength, data, reply, 0);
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
			
			public long[] getQueueIds() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				long[] ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getQueueIds, data, reply, 0);
					reply.readException();
					// createLongArray returns null if the service wrote a null array, and a
					// zero-length array for a zero-length one.
					ret = reply.createLongArray();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
			
			public boolean isShuffleEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isShuffleEnabled, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			public boolean isRepeatEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				boolean ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isRepeatEnabled, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}


			public void setPlaylistName(String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(name);
					remote.transact(TRANSACTION_setPlaylistName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setArtistName(String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(name);
					remote.transact(TRANSACTION_setArtistName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setCoverPath(String coverpath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(coverpath);
					remote.transact(TRANSACTION_setCoverPath, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setGenreName(String genre) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(genre);
					remote.transact(TRANSACTION_setGenreName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setLyricsPath(String lrcpath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(lrcpath);
					remote.transact(TRANSACTION_setLyricsPath, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setTitleOverride(String title) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(title);
					remote.transact(TRANSACTION_setTitleOverride, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setArtistOverride(String artist) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(artist);
					remote.transact(TRANSACTION_setArtistOverride, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setStatusText(String status) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(status);
					remote.transact(TRANSACTION_setStatusText, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setDisplayName(String displayname) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(displayname);
					remote.transact(TRANSACTION_setDisplayName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setSourceName(String sourcename) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(sourcename);
					remote.transact(TRANSACTION_setSourceName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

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
			
			public void setRepeatEnabled(boolean repeat) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boolean goes out as 1 or 0. The same encoding is used by setShuffle,
					// setShuffleEnabled and setMuted.
					data.writeInt(repeat ? 1 : 0);
					remote.transact(TRANSACTION_setRepeatEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShuffle(boolean shuffle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(shuffle ? 1 : 0);
					remote.transact(TRANSACTION_setShuffle, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShuffleEnabled(boolean shuffle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(shuffle ? 1 : 0);
					remote.transact(TRANSACTION_setShuffleEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setPlaybackMode(int playbackmode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(playbackmode);
					remote.transact(TRANSACTION_setPlaybackMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShuffleMode(int shufflemode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(shufflemode);
					remote.transact(TRANSACTION_setShuffleMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setDisplayPath(String displaypath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(displaypath);
					remote.transact(TRANSACTION_setDisplayPath, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setTrackKey(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					remote.transact(TRANSACTION_setTrackKey, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setVolume(int volume) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(volume);
					remote.transact(TRANSACTION_setVolume, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void insertPath(int position, String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// position is written before path, the opposite of insertIds. The Stub reads
					// in this same order.
					data.writeInt(position);
					data.writeString(path);
					remote.transact(TRANSACTION_insertPath, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void insertIds(long[] ids, int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The array is written before position, the order in which the Stub calls
					// createLongArray and then readInt.
					data.writeLongArray(ids);
					data.writeInt(position);
					remote.transact(TRANSACTION_insertIds, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void enqueue(long[] list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLongArray(list);
					remote.transact(TRANSACTION_enqueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void enqueueIds(long[] list, int action) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// list is written before action, matching the Stub's enqueueIds case.
					data.writeLongArray(list);
					data.writeInt(action);
					remote.transact(TRANSACTION_enqueueIds, data, reply, 0);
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
			
			public void removeTrack(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					remote.transact(TRANSACTION_removeTrack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void clearQueue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_clearQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void removeQueueItem(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					remote.transact(TRANSACTION_removeQueueItem, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}


			public String lookupName(String value, String defaultVal) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				String ret;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// value is written before defaultVal, the order the Stub reads them. The types
					// cannot catch a swapped order.
					data.writeString(value);
					data.writeString(defaultVal);
					remote.transact(TRANSACTION_lookupName, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}

			public void setMuted(boolean mute) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mute ? 1 : 0);
					remote.transact(TRANSACTION_setMuted, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setBalance(int balance) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(balance);
					remote.transact(TRANSACTION_setBalance, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setBassLevel(int basslevel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(basslevel);
					remote.transact(TRANSACTION_setBassLevel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setTreble(int treblelevel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(treblelevel);
					remote.transact(TRANSACTION_setTreble, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		};
	};
}
