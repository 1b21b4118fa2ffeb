/*
 * Plays one sound at a time from a playlist of resource names and MIME type indices. LoadPlayList
 * installs the arrays, and Play creates a Player lazily for the requested entry, reusing it when
 * the same entry is played again. Stop closes and discards the player, so the next Play builds a
 * fresh one. Volume and on/off state are kept per channel and applied when a player starts, or at
 * once to a running player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager
{
    public static final byte KSTMIDI = 0;
    public static final byte KSTWAV = 1;
    /**
     * Indexed by the KSTMIDI and KSTWAV type values.
     */
    private static final String KMIMETypes[] = {
        "audio/midi", "audio/x-wav"
    };
    public static final byte KSfxFlgPlayIn2ndChannel = 1;
    public static final byte KSfxFlgPlayIn3rdChannel = 2;
    public static final byte KSfxFlgResumeAfterInterrupt = 4;
    private static final int iChannelCnt = 1;
    private byte[] iSfxFlagList;
    private String[] iSfxNameList;
    private byte[] iSfxTypeList;
    private boolean iIsSoundOn = true;
    private boolean iIsInitialized;
    public static final int KDefVolume = 100;
    private int[] iVolume;
    private Player[] iPlayer;
    /**
     * Playlist index of the sound in each channel's player, or -1 when none is loaded.
     */
    private int[] iLastPlayed;

    /**
     * Sizes all per-channel arrays to one channel with default volume 100 and nothing loaded.
     */
    public SoundManager(int aChannelCnt)
    {
        int i;
        // only a single channel is used, whatever is requested
        aChannelCnt = iChannelCnt;
        iVolume = new int[i = aChannelCnt];
        iPlayer = new Player[i];
        iLastPlayed = new int[i];
        for(i = aChannelCnt; i-- != 0;)
        {
            iVolume[i] = KDefVolume;
            iLastPlayed[i] = -1;
        }
    }

    /**
     * Loads the resource and realizes the player; on any failure it closes what it has and returns
     * null, which Play treats as a failed play.
     */
    private Player InitializePlayer(Player aPlayer, String aFileName, int aType)
    {
        try
        {
            aPlayer = Manager.createPlayer(getClass().getResourceAsStream(aFileName), KMIMETypes[aType]);
            aPlayer.realize();
        } catch(Throwable th)
        {
            if(aPlayer != null)
                aPlayer.close();
            aPlayer = null;
        }
        return aPlayer;
    }

    private boolean InitializeSfx(int aSfxId, String aFileName, int aType)
    {
        iSfxNameList[aSfxId] = aFileName;
        iSfxTypeList[aSfxId] = (byte)aType;
        return true;
    }

    /**
     * Only channel 0 is checked; the player is stopped and closed if it holds this sound.
     */
    private void ReleaseSfx(int aSfxId)
    {
        int i = 0;
        if(iLastPlayed[i] == aSfxId)
        {
            iLastPlayed[i] = -1;
            Stop(i);
        }
    }

    public void Release()
    {
        if(!iIsInitialized)
            return;
        for(int i = 0; i < iSfxFlagList.length; i++)
            ReleaseSfx(i);

        iSfxFlagList = null;
        iIsInitialized = false;
    }

    /**
     * Stores the caller's arrays by reference, so ChangeSfxInPlayList later writes into them.
     */
    public boolean LoadPlayList(String aFileNames[], byte aTypes[], byte aFlags[])
    {
        Release();
        iSfxFlagList = aFlags;
        iSfxNameList = aFileNames;
        iSfxTypeList = aTypes;
        iIsInitialized = true;
        return true;
    }

    public boolean ChangeSfxInPlayList(int aSfxId, String aFileName, byte aType, byte aFlags)
    {
        if(!iIsInitialized)
            return false;
        ReleaseSfx(aSfxId);
        iSfxFlagList[aSfxId] = aFlags;
        return InitializeSfx(aSfxId, aFileName, aType);
    }

    public boolean Play(int aSfxId, int aRepeat)
    {
        // Returns true without playing when the game's music flag is off, and likewise when the
        // volume is 0 below.
        if(!DropplingsMIDlet.game.music)
            return true;
        if(iIsSoundOn && iIsInitialized)
        {
            int channel = 0;
            if(iVolume[channel] == 0)
                return true;
            // A different sound replaces the player entirely; Stop also resets iLastPlayed, so a
            // failed creation leaves no stale id.
            if(iLastPlayed[channel] != aSfxId)
            {
                Stop(channel);
                iPlayer[channel] = InitializePlayer(iPlayer[channel], iSfxNameList[aSfxId], iSfxTypeList[aSfxId]);
            } else
            {
                // same sound again: rewind the existing player
                try
                {
                    iPlayer[channel].stop();
                    iPlayer[channel].setMediaTime(-1L);
                } catch(Throwable ex)
                {
                }
            }
            if(iPlayer[channel] == null)
                return false;
            // By the MMAPI convention, a count of -1 loops indefinitely.
            iPlayer[channel].setLoopCount(aRepeat);
            try
            {
                iPlayer[channel].prefetch();
                VolumeControl volCtrl;
                // Volume is applied after prefetch, just before start, on players that expose a
                // VolumeControl.
                if((volCtrl = (VolumeControl)iPlayer[channel].getControl("VolumeControl")) != null)
                    volCtrl.setLevel(iVolume[channel]);
                iPlayer[channel].start();
            } catch(Throwable th)
            {
                // Clearing the id makes the next call rebuild the player instead of reusing a
                // failed one.
                iLastPlayed[channel] = -1;
                return false;
            }
            iLastPlayed[channel] = aSfxId;
        }
        return true;
    }

    public void Stop()
    {
        for(int i = 0; i < iChannelCnt; i++)
            Stop(i);

    }

    /**
     * Stops only a prefetched or started player, ignoring errors, then always closes it and clears
     * the slot.
     */
    public void Stop(int aChannelId)
    {
        if(iPlayer[aChannelId] == null)
            return;
        try
        {
            int state = iPlayer[aChannelId].getState();
            if(state == Player.PREFETCHED || state == Player.STARTED)
                iPlayer[aChannelId].stop();
        } catch(Throwable th) { }
        iPlayer[aChannelId].close();
        iPlayer[aChannelId] = null;
        iLastPlayed[aChannelId] = -1;
    }

    public void SetSoundOn(boolean aOn)
    {
        iIsSoundOn = aOn;
        if(!aOn)
            Stop();
    }

    public boolean IsSoundOn()
    {
        return iIsSoundOn;
    }

    /**
     * Clamps to 0 to 100 (150 is stored as 100); the stored level also applies to later plays.
     */
    public void SetVolume(int aChannelId, int aLevel)
    {
        if(aLevel < 0)
            aLevel = 0;
        else
        if(aLevel > 100)
            aLevel = 100;
        iVolume[aChannelId] = aLevel;
        Player player;
        // A running player gets the new level at once, and a level of 0 stops and closes it.
        if((player = iPlayer[aChannelId]) != null && player.getState() == Player.STARTED)
            if(aLevel != 0)
            {
                VolumeControl volCtrl;
                if((volCtrl = (VolumeControl)player.getControl("VolumeControl")) != null)
                    volCtrl.setLevel(iVolume[aChannelId]);
            } else
            {
                Stop(aChannelId);
            }
    }

    public int GetVolume(int aChannel)
    {
        return iVolume[aChannel];
    }
}
