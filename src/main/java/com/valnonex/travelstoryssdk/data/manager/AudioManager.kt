/*
 * Plays single audio clips, podcast geotags and background music through one shared MediaPlayer
 * owned by a process-wide singleton. Clips are loaded by setStreamingMedia, setMediaResource or
 * setMedia, which prepare synchronously and leave the caller to start playback with play, playTag
 * or playBeacon. playPodcast and continueMusic instead prepare asynchronously and start themselves
 * once prepared. Completion handlers chain the next item: podcast clips advance through the geotag
 * queue, songs through the music list, and file or resource clips may hand over to music. Both
 * lists share one index, musicListPointer, and the boolean flags decide whether the Handler keeps
 * reposting the runnables that feed progress to attached ProgressListeners.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.widget.ImageView
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Music
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener
import java.io.FileInputStream
import java.io.IOException

/**
 * Must be obtained through getInstance: a plain constructor call leaves the lateinit context and
 * mediaPlayer unset, and the first access to either throws.
 */
class AudioManager : android.media.AudioManager.OnAudioFocusChangeListener {

    lateinit var context: Context

    /**
     * Set by play and playBeacon, cleared by pause, stopAll and the completion handlers; while
     * true the updater and msUpdater runnables keep reposting themselves.
     */
    var playing: Boolean = false
    /**
     * True while a song or podcast clip started by continueMusic or playPodcast plays; the updater
     * then copies the current position into musicSongPointer.
     */
    var playingMusic: Boolean = false
    var playingTag: Boolean = false
    var playingBeacon: Boolean = false
    /**
     * Index shared by the geotag queue and the music list; playPodcast and continueMusic wrap it
     * to 0 when it has run past the list they read.
     */
    private var musicListPointer: Int = 0
    /**
     * Playback position in ms of the current song, refreshed by each updater tick and reset to 0
     * when a song or podcast clip completes.
     */
    private var musicSongPointer: Int = 0
    private var tagListPointer: Int = 0
    var beaconTour: Boolean = false
    var currentGeotagID: Int = 0
    private var playPauseButton: ImageView? = null
    private var progressListeners: MutableList<ProgressListener> = mutableListOf()
    /**
     * Created with the Looper of the thread that first calls getInstance; both runnables post to
     * it, so removeCallbacksAndMessages(null) stops all progress updates at once.
     */
    private val updateHandler: Handler = Handler()
    var title: String = ""
    var subtitle: String = ""
    private var music: MutableList<Music> = mutableListOf()
    private var queue: MutableList<Geotag> = mutableListOf()
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Whether a finished clip or song hands over to continueMusic; set by setMusic and
     * setPlayMusic, cleared by clearMusicQueue.
     */
    private var playMusic: Boolean = false
    /**
     * Whether a finished podcast clip starts the next one through playPodcast; setGeotagQueue sets
     * it from the list being non-empty and clearPodcastQueue clears it.
     */
    private var playTag: Boolean = false
    var audioFileName: String = ""

    companion object {
        @Volatile private var instance: AudioManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each building one.
         */
        fun getInstance(context: Context): AudioManager =
            instance ?: synchronized(this) {
                instance ?: buildAudioManager(context).also { instance = it }
            }

        private fun buildAudioManager(c: Context): AudioManager {
            val player = AudioManager()
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold an Activity.
            player.context = c.applicationContext
            player.mediaPlayer = MediaPlayer()
            return player
        }

        /**
         * Scale of progress values: 100 makes them a percentage of the track duration.
         */
        const val PROGRESS_STEPS: Int = 100
        /**
         * Milliseconds between progress ticks of the updater.
         */
        const val UPDATE_FREQ: Long = 300
    }

    /**
     * Each focus change is only logged; the player is not paused or ducked here, and any other
     * code falls through the when without effect.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                println("[SND] Audio Focus Lost Transient Can Duck")
            android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                println("[SND] Audio Focus Lost Transient")
            android.media.AudioManager.AUDIOFOCUS_LOSS ->
                println("[SND] Audio Focus Lost")
            android.media.AudioManager.AUDIOFOCUS_GAIN ->
                println("[SND] Audio Focus Gained")
        }
    }

    /**
     * Progress loop: reports currentPosition*100/duration to every listener, e.g. 45,000 ms of a
     * 180,000 ms track gives 4,500,000/180,000 = 25, then reposts itself every 300 ms while
     * playing, playingBeacon or playingTag is true.
     */
    private val updater: Runnable = object : Runnable {
        override fun run() {
            if (playingMusic)
                musicSongPointer = mediaPlayer.currentPosition

            // MediaPlayer reports -1 when it has no duration; the else branch then sends the raw
            // position times 100, e.g. 2,000 ms gives 200,000.
            if (mediaPlayer.duration > 1) {
                progressListeners.forEach {
                    // Multiplying before dividing keeps integer precision; dividing first would
                    // round every position shorter than the duration to 0.
                    val position = mediaPlayer.currentPosition * PROGRESS_STEPS
                    val progress = position / mediaPlayer.duration
                    it.onProgress(progress)
                }
            } else { // lower quality metric if duration is not set/known
                progressListeners.forEach {
                    it.onProgress(mediaPlayer.currentPosition * PROGRESS_STEPS)
                }
            }

            if (playing || playingBeacon || playingTag)
                updateHandler.postDelayed(this, UPDATE_FREQ)
        }
    }

    /**
     * Sends the position in milliseconds to onMSProgress and reposts with no delay, so it runs on
     * every pass of the handler's queue while playing is true.
     */
    private val msUpdater: Runnable = object : Runnable {
        override fun run() {
            if (mediaPlayer.duration > 1) {
                progressListeners.forEach {
                    it.onMSProgress(position.toDouble())
                }
            }

            if (playing)
                updateHandler.postDelayed(this, 0)
        }
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; an empty list turns
     * music hand-over off.
     */
    fun setMusic(songs: List<Music>) {
        music = songs.toMutableList()
        playMusic = music.isNotEmpty()
    }

    /**
     * Copies the list; an empty list turns podcast chaining off, while musicListPointer is kept
     * and wrapped later by playPodcast.
     */
    fun setGeotagQueue(tag: List<Geotag>) {
        queue = tag.toMutableList()
        playTag = queue.isNotEmpty()
    }

    val geotagQueueCount: Int
        get() = queue.size

    /**
     * Only drops the songs and the hand-over flag; whatever is playing keeps playing.
     */
    fun clearMusicQueue() {
        music.clear()
        playMusic = false
    }

    /**
     * Stops the player, cancels both progress runnables and rewinds musicListPointer to 0 so the
     * next queue starts from its first tag.
     */
    fun clearPodcastQueue() {
        queue.clear()
        musicListPointer = 0
        playTag = false
        mediaPlayer.stop()
        playing = false
        playingMusic = false
        updateHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Loads a URL and leaves the player prepared but not started; the caller starts it with one of
     * the play methods.
     */
    fun setStreamingMedia(audioUrl: String, mediaTitle: String, mediaSubtitle: String): Boolean {
        title = mediaTitle
        subtitle = mediaSubtitle
        mediaPlayer.reset()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .build()
        )
        mediaPlayer.setDataSource(audioUrl)
        mediaPlayer.setOnErrorListener { _, _, _ ->
            println("[AUDIO] Can't play media.")
            false
        }
        // Unlike the file and resource variants, this handler leaves the playing flags, title and
        // subtitle as they are and does not resume music.
        mediaPlayer.setOnCompletionListener {
            println("[AUDIO] Audio completed")
            updateHandler.removeCallbacksAndMessages(null)
            println("[AUDIO] AudioFocus abandon request")
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
            if (audioManager.abandonAudioFocus(this@AudioManager) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                println("[AUDIO] AudioFocus not released")
            progressListeners.forEach {
                it.onFinished()
            }
        }
        mediaPlayer.setOnSeekCompleteListener {
            println("[AUDIO] SeekComplete")
        }
        mediaPlayer.setOnPreparedListener {
            println("[AUDIO] onPreparedListener")
        }
        // prepare blocks the calling thread until the stream is ready; setting playingMusic to
        // false afterwards stops the updater from writing this clip's position into
        // musicSongPointer.
        mediaPlayer.prepare()
        playingMusic = false
        return audioUrl != ""
    }

    @Throws(IOException::class)
    fun setMediaResource(resource: Int, mediaTitle: String, mediaSubtitle: String, context: Context): Boolean {
        val descriptor: AssetFileDescriptor = context.resources.openRawResourceFd(resource) ?: return false
        title = mediaTitle
        subtitle = mediaSubtitle
        mediaPlayer.reset()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .build()
        )
        mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
        descriptor.close()
        mediaPlayer.setOnErrorListener { _, _, _ ->
            println("[AUDIO] Can't play media.")
            false
        }
        // After notifying listeners it clears the playing flags and texts, then hands over to the
        // music list when playMusic is set.
        mediaPlayer.setOnCompletionListener {
            println("[AUDIO] Audio completed")
            updateHandler.removeCallbacksAndMessages(null)
            println("[AUDIO] AudioFocus abandon request")
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
            if (audioManager.abandonAudioFocus(this@AudioManager) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                println("[AUDIO] AudioFocus not released")
            progressListeners.forEach {
                it.onFinished()
            }
            playing = false
            playingTag = false
            playingBeacon = false
            title = ""
            subtitle = ""
            if (playMusic)
                continueMusic()
        }
        mediaPlayer.setOnSeekCompleteListener {
            println("[AUDIO] SeekComplete")
        }
        mediaPlayer.setOnPreparedListener {
            println("[AUDIO] onPreparedListener")
        }
        mediaPlayer.prepare()
        playingMusic = false
        return true
    }

    fun setMedia(filename: String, mediaTitle: String, mediaSubtitle: String): Boolean {
        // Recorded before the lookup, so it holds the name even when the file could not be opened.
        audioFileName = filename
        val fileInputStream: FileInputStream? = FileManager.getInstance(context).getFileInputStreamOrNull(filename)
        // When FileManager returns null, the player and texts stay as they were and false is
        // returned.
        if (fileInputStream != null) {
            title = mediaTitle
            subtitle = mediaSubtitle
            mediaPlayer.reset()
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .build()
            )
            mediaPlayer.setDataSource(fileInputStream.fd)
            fileInputStream.close()
            mediaPlayer.setOnErrorListener { _, _, _ ->
                println("[AUDIO] Can't play media.")
                false
            }
            mediaPlayer.setOnCompletionListener {
                println("[AUDIO] Audio completed")
                updateHandler.removeCallbacksAndMessages(null)
                println("[AUDIO] AudioFocus abandon request")
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                if (audioManager.abandonAudioFocus(this@AudioManager) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    println("[AUDIO] AudioFocus not released")
                progressListeners.forEach {
                    it.onFinished()
                }
                playing = false
                playingTag = false
                playingBeacon = false
                title = ""
                subtitle = ""
                if (playMusic)
                    continueMusic()
            }
            mediaPlayer.setOnSeekCompleteListener {
                println("[AUDIO] SeekComplete")
            }
            mediaPlayer.setOnPreparedListener {
                println("[AUDIO] onPreparedListener")
            }
            mediaPlayer.prepare()
            playingMusic = false
        }
        return fileInputStream != null
    }

    /**
     * Reads the same index as playingGeotag but without a bounds check, so it throws when the
     * pointer is past the queue, as with an empty queue.
     */
    val nextAutoplayGeotag: Geotag
        get() = queue[musicListPointer]

    fun getAutoplayIndex(): Int {
        return musicListPointer
    }

    /**
     * musicListPointer is advanced before the next clip starts, so it indexes the tag being
     * played. Example: pointer 3 returns queue[3]. A pointer outside the queue returns null.
     */
    val playingGeotag: Geotag? get() {
        if (musicListPointer < queue.size)
            return queue[musicListPointer]
        return null
    }

    /**
     * Starts the geotag at musicListPointer after wrapping it to 0; clearing the music queue first
     * means a podcast never hands over to songs. Preparation is asynchronous and onPrepared starts
     * playback, so this returns before audio begins. If the file cannot be opened, nothing is
     * loaded and the pointer stays put.
     */
    fun playPodcast() {
        clearMusicQueue()
        println("[PODCAST] $musicListPointer")
        println("[AUDIO] Play Podcast")
        if (musicListPointer >= queue.size)
            musicListPointer = 0
        // An empty queue throws here.
        val geotag = queue[musicListPointer]
        // Recorded before the file is opened, so it changes even when the clip cannot be loaded.
        currentGeotagID = queue[musicListPointer].id
        println("[PODCAST] Tag id: ${queue[musicListPointer].id}")
        val fileInputStream: FileInputStream? =
            FileManager.getInstance(context).getFileInputStreamOrNull(geotag.audioFilename)
        if (fileInputStream != null) {
            title = geotag.title
            subtitle = geotag.subtitle
            mediaPlayer.reset()
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            mediaPlayer.setDataSource(fileInputStream.fd)
            fileInputStream.close()
            mediaPlayer.setOnErrorListener { _, _, _ ->
                println("[AUDIO] Can't play music media.")
                false
            }
            mediaPlayer.setOnCompletionListener {
                updateHandler.removeCallbacksAndMessages(null)
                println("[AUDIO] AudioFocus abandon request  for podcast")
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                if (audioManager.abandonAudioFocus(this@AudioManager) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    println("[AUDIO] AudioFocus not released for music")
                musicSongPointer = 0
                // Wraps after the last tag: with 3 tags, pointer 2 becomes 3 and then 0, so with
                // playTag set the queue loops without end.
                musicListPointer++
                if (musicListPointer >= queue.size)
                    musicListPointer = 0
                progressListeners.forEach {
                    it.onFinished()
                }
                playing = false
                playingMusic = false
                // playTag stays true until clearPodcastQueue or an empty setGeotagQueue, which
                // ends the chain.
                if (playTag)
                    playPodcast()
            }
            mediaPlayer.setOnSeekCompleteListener {
                println("[AUDIO] SeekComplete")
            }
            mediaPlayer.setOnPreparedListener {
                println("[AUDIO] onPreparedListener")
                // Each clip starts at 0 whatever musicSongPointer holds; playingMusic is set
                // before play so the updater tracks this clip.
                mediaPlayer.seekTo(0)
                println("[AUDIO] music Pointer set: $musicSongPointer")
                playingMusic = true
                play()
            }
            mediaPlayer.prepareAsync()
        }
    }

    /**
     * Plays music[musicListPointer] after wrapping the pointer; the list must be non-empty, since
     * music[0] on an empty list throws. Callers gate on playMusic, which setMusic ties to a
     * non-empty list and setPlayMusic sets directly.
     */
    private fun continueMusic() {
        println("[AUDIO] continueMusic")
        if (musicListPointer >= music.size)
            musicListPointer = 0
        val song = music[musicListPointer]
        val fileInputStream: FileInputStream? =
            FileManager.getInstance(context).getFileInputStreamOrNull(song.filename)
        if (fileInputStream != null) {
            title = song.title
            subtitle = song.artistName
            mediaPlayer.reset()
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            mediaPlayer.setDataSource(fileInputStream.fd)
            fileInputStream.close()
            mediaPlayer.setOnErrorListener { _, _, _ ->
                println("[AUDIO] Can't play music media.")
                false
            }
            mediaPlayer.setOnCompletionListener {
                updateHandler.removeCallbacksAndMessages(null)
                println("[AUDIO] AudioFocus abandon request  for music")
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                if (audioManager.abandonAudioFocus(this@AudioManager) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    println("[AUDIO] AudioFocus not released for music")
                musicSongPointer = 0
                // Advances with the same wrap as podcasts, e.g. with 4 songs pointer 3 becomes 4
                // and then 0, and keeps looping while playMusic is true.
                musicListPointer++
                if (musicListPointer >= music.size)
                    musicListPointer = 0
                progressListeners.forEach {
                    it.onFinished()
                }
                playing = false
                playingMusic = false
                if (playMusic)
                    continueMusic()
            }
            mediaPlayer.setOnSeekCompleteListener {
                println("[AUDIO] SeekComplete")
            }
            mediaPlayer.setOnPreparedListener {
                println("[AUDIO] onPreparedListener")
                mediaPlayer.seekTo(0)
                println("[AUDIO] music Pointer set: $musicSongPointer")
                playingMusic = true
                play()
            }
            mediaPlayer.prepareAsync()
        }
    }

    /**
     * Playback starts even when focus is refused; the refusal is only logged.
     */
    fun play() {
        println("[SND] AudioFocus requested")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (audioManager.requestAudioFocus(
                this,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            ) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        )
            println("[SND] AudioFocus not gained")
        mediaPlayer.start()
        progressListeners.forEach {
            it.onStarted()
        }
        // Set before the runnables' first run, which happens synchronously here; if set
        // afterwards, their repost check could see false and stop after one tick.
        playing = true
        updater.run()
        msUpdater.run()
    }

    fun playTag() {
        println("[SND] AudioFocus requested")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (audioManager.requestAudioFocus(
                this,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            ) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        )
            println("[SND] AudioFocus not gained")
        mediaPlayer.start()
        progressListeners.forEach {
            it.onStarted()
        }
        // Sets only playingTag, not playing; toggle() also checks playingTag so a tag clip can be
        // paused.
        playingTag = true
        // Because playing stays false, the updater keeps reposting through playingTag, but
        // msUpdater runs only this once unless playing was already true.
        updater.run()
        msUpdater.run()
    }

    fun playBeacon() {
        println("[SND] AudioFocus requested")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (audioManager.requestAudioFocus(
                this,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            ) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        )
            println("[SND] AudioFocus not gained")
        mediaPlayer.start()
        progressListeners.forEach {
            it.onStarted()
        }
        // Besides playing, marks playingBeacon and beaconTour; no method of this class sets
        // beaconTour back to false.
        playingBeacon = true
        playing = true
        beaconTour = true
        updater.run()
        msUpdater.run()
    }

    /**
     * Reached only through toggle. Listeners get the paused position as a percentage, computed as
     * in the updater; the play button icon changes only if a button is held.
     */
    private fun pause() {
        mediaPlayer.pause()
        println("[AUDIO] AudioFocus abandon request")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (audioManager.abandonAudioFocus(this) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            println("[AUDIO] AudioFocus not released")
        progressListeners.forEach {
            val position = mediaPlayer.currentPosition * PROGRESS_STEPS
            it.onPause(position / mediaPlayer.duration)
        }
        playing = false
        playingTag = false
        playingBeacon = false
        playPauseButton?.setImageResource(R.drawable.ic_play_circle_outline)
        // Cancelling the handler ends both progress loops, since they repost through it.
        updateHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the player and also drops every listener, so views must attach again afterwards;
     * playingTag is left as it is.
     */
    fun stopAll() {
        mediaPlayer.stop()
        println("[AUDIO] AudioFocus abandon request")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (audioManager.abandonAudioFocus(this) != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            println("[AUDIO] AudioFocus not released")
        progressListeners.forEach {
            it.onFinished()
        }
        playing = false
        playingMusic = false
        playingBeacon = false
        playPauseButton?.setImageResource(R.drawable.ic_play_circle_outline)
        updateHandler.removeCallbacksAndMessages(null)
        progressListeners.clear()
    }

    fun toggle() {
        // Decided by playing or playingTag.
        if (playing || playingTag)
            // After a pause all flags are false, so the next toggle resumes through play, which
            // sets playing rather than playingTag.
            pause()
        else
            play()
    }

    // Milliseconds, as Long like the timer text takes it.
    val duration: Long
        get() = mediaPlayer.duration.toLong()

    /**
     * Switches music hand-over on or off without touching the song list.
     */
    fun setPlayMusic(choice: Boolean) {
        playMusic = choice
    }

    /**
     * Resets the player and clears title and subtitle before stopAll stops it and releases focus
     * and listeners.
     */
    fun stopPlayingMusic() {
        title = ""
        subtitle = ""
        mediaPlayer.reset()
        stopAll()
    }

    fun attachListener(listener: ProgressListener) {
        // Skips a listener already attached, so each one gets a single call per event.
        if (!progressListeners.contains(listener))
            progressListeners.add(listener)
    }

    fun detachListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    // position is a percentage of the total duration
    fun setPosition(position: Int) {
        // Integer arithmetic, multiplication first: 25 on a 180,000 ms track seeks to
        // 25*180,000/100 = 45,000 ms.
        mediaPlayer.seekTo(position * mediaPlayer.duration / PROGRESS_STEPS)
    }

    fun seekAhead(ms: Int) {
        // The target is not clamped to the track here; seekBack likewise subtracts without a lower
        // bound.
        mediaPlayer.seekTo(mediaPlayer.currentPosition + ms)
    }

    fun seekBack(ms: Int) {
        mediaPlayer.seekTo(mediaPlayer.currentPosition - ms)
    }

    // Milliseconds; setPosition takes a percentage instead.
    val position: Long
        get() = mediaPlayer.currentPosition.toLong()

    /**
     * Returns its argument unchanged and changes no state.
     */
    fun setAutoPlay(status: Boolean): Boolean {
        return status
    }
}
