/*
 * Plays a chosen video behind answer and decline buttons while a call rings. onCreate reads the
 * video, trim and layout settings from shared preferences and falls back to the bundled default
 * video when the stored path is not an existing file. It then adds the overlay, fills in the
 * caller's name or number, mutes the ring stream and starts one of two player paths. Each path
 * loops by reposting a replay task on the handler, after either the chosen clip span or the whole
 * video's length, and starts over once the player is prepared. onDestroy undoes the playback,
 * pending tasks, volumes and window.
 */
package bc.gn.app.video.ringtones.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.MitUtils.AdsTextFont;
import app.video.ringtones.grid.ContextHolder;
import app.video.ringtones.grid.VideoItem;
import bc.gn.app.video.ringtones.phone.CallAnswerer;
import bc.gn.app.video.ringtones.phone.ContactLookup;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Shows the incoming-call overlay as a window added through WindowManager. It stops itself once
 * decline has ended the call, and onDestroy removes the window.
 */
public class RingingCallService extends Service implements View.OnClickListener {
	private AdsTextFont declineButton;
	private AdsTextFont acceptButton;
	private AspectVideoView fullscreenVideo;
	private VideoView noFullscreenVideo;
	private Uri videoUri;
	private ImageView backgroundImage;
	/**
	 * When true, replays loop only the span from leftDuration to rightDuration, in milliseconds,
	 * re-read from preferences on each replay.
	 */
	private boolean useDuration = false;
	private String phoneNumber = "";
	private String backgroundUri = "";
	private int leftDuration;
	private int rightDuration;
	private RelativeLayout fullscreenContainer;
	private RelativeLayout noFullscreenContainer;
	private TextView nameText;
	private TextView typeText;
	/**
	 * android.resource URI of the bundled video, used when the stored path does not exist or
	 * setting the stored URI throws.
	 */
	private String defaultVideoUri = "";
	private String videoUriString = "";
	private SharedPreferences prefs;
	private Context context;
	private VideoItem contactInfo;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private LayoutInflater inflater;
	private View rootView;
	private ContextHolder contextHolder;
	// Runs the replay loop; onDestroy clears it.
	private final Handler handler = new Handler();
	/**
	 * Volumes in effect before onCreate changed them, put back in onDestroy.
	 */
	private int ringVolume;
	private int musicVolume;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		prefs = context.getSharedPreferences("NAME_SHAREDPRE",
				Context.MODE_PRIVATE);
		defaultVideoUri = VideoUris.getVideoUri(context);
		videoUriString = prefs.getString("URI_VIDEO", defaultVideoUri);
		useDuration = prefs.getBoolean("CHECK_DRUCATION", false);
		// Parsed before the existence check, so videoUri keeps the stored value even when
		// videoUriString falls back below.
		videoUri = Uri.parse(videoUriString);
		Log.e("ALEX", videoUri + "Service");

		// The stored value is checked as a filesystem path: for example, a deleted
		// "/sdcard/clip.mp4" fails exists(), and the default video is used instead.
		File file = new File(videoUriString);
		if (!file.exists()) {
			videoUriString = defaultVideoUri;
		}
		Log.e("ALEX", videoUriString);

		contextHolder = new ContextHolder(this);

		// Full-screen overlay shown over the lock screen; FLAG_NOT_FOCUSABLE keeps key input away
		// from it, while touches still reach the buttons.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		
		windowManager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.layout_ringingcall, null);

		// rootView is added before its children are looked up, and onDestroy removes this same
		// view.
		windowManager.addView(rootView, layoutParams);

		noFullscreenContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_video_no_fullscreen);
		fullscreenContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_video_fullscreen);
		nameText = (TextView) rootView.findViewById(R.id.tv_phone_name);
		typeText = (TextView) rootView.findViewById(R.id.tv_type_phone);
		declineButton = (AdsTextFont) rootView
				.findViewById(R.id.btn_decline);
		acceptButton = (AdsTextFont) rootView
				.findViewById(R.id.btn_accept);
		backgroundImage = (ImageView) rootView.findViewById(R.id.img_background);
		noFullscreenVideo = (VideoView) rootView
				.findViewById(R.id.vv_ringring_no_fullscreen);
		fullscreenVideo = (AspectVideoView) rootView
				.findViewById(R.id.vv_ringring_fullscreen);

		acceptButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);

		Animation animationDecline = AnimationUtils.loadAnimation(this,
				R.anim.move_deceline);
		declineButton.startAnimation(animationDecline);

		Animation animationCall = AnimationUtils.loadAnimation(this,
				R.anim.move_call);
		acceptButton.startAnimation(animationCall);

		phoneNumber = prefs.getString("NUMBER_PHONE", "");
		// With no stored number, the name and type views keep whatever the layout gives them.
		if (!phoneNumber.equalsIgnoreCase("")) {
			ContactLookup contactLookup = new ContactLookup(context);
			contactInfo = contactLookup.findContactGroup(phoneNumber);
			// The displayed name comes from getThumbnailUrl of the returned VideoItem; with no
			// match or a null value, the raw number is shown with the unknown label.
			if (contactInfo != null && contactInfo.getThumbnailUrl() != null) {
				nameText.setText(contactInfo.getThumbnailUrl());
				typeText.setText(R.string.stringMobile);
			} else {
				nameText.setText(phoneNumber);
				typeText.setText(R.string.stringUnknown);
			}
		}

		// The ring stream is silenced and the music stream raised to its maximum, so the video's
		// sound is heard instead of the ringtone. onDestroy sets both back.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
		musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// CHECK_FULLSCREEN picks the player; only the non-fullscreen path loads the background
		// image.
		if (prefs.getBoolean("CHECK_FULLSCREEN", false)) {
			showFullscreen();
		} else {
			showNoFullscreen();
			loadBackground();
		}
	}

	private void loadBackground() {
		// When reading the stored image throws IOException, the bundled bgr_main drawable is
		// loaded through Glide instead; other exception types are not caught here.
		backgroundUri = prefs.getString("URI_BACKGROUND", "");
		
		try {
			Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),
					Uri.parse(backgroundUri));
			backgroundImage.setImageBitmap(bmp);
			backgroundImage.setBackgroundColor(getResources().getColor(
					R.color.color_background));
		} catch (IOException e) {
			e.printStackTrace();
			Glide.with(this).load(R.drawable.bgr_main)
					.into(backgroundImage);
		}
	}

	private void showNoFullscreen() {
		noFullscreenContainer.setVisibility(View.VISIBLE);
		fullscreenContainer.setVisibility(View.GONE);
		// If setting the stored URI throws, the default video is set and played instead. Either
		// way, playback is first started before preparation.
		try {
			noFullscreenVideo.setVideoURI(Uri.parse(videoUriString));
			playNoFullscreenVideo();
		} catch (Exception e) {
			noFullscreenVideo.setVideoURI(Uri.parse(defaultVideoUri));
			playNoFullscreenVideo();
			e.printStackTrace();
		}

		noFullscreenVideo.requestFocus();
		// Registered after setVideoURI, so each preparation calls playNoFullscreenVideo again and
		// restarts the loop from the clip start.
		noFullscreenVideo.setOnPreparedListener(new NoFullscreenPreparedListener());
	}

	private void playNoFullscreenVideo() {
		// Trimmed mode seeks to LEFT_DRUCATION and replays after RIGHT_DRUCATION minus
		// LEFT_DRUCATION ms. For example, 2000 and 7000 give a five-second loop starting at 2 s;
		// with the defaults 0 and 100, the loop is 100 ms.
		if (useDuration) {
			leftDuration = prefs.getInt("LEFT_DRUCATION", 0);
			rightDuration = prefs.getInt("RIGHT_DRUCATION", 100);
			noFullscreenVideo.seekTo(leftDuration);
			noFullscreenVideo.start();
			handler.postDelayed(new NoFullscreenRestartTask(),
					rightDuration - leftDuration);
		} else {
			// Whole-video mode waits getDuration() ms, the full length once prepared. Before
			// preparation VideoView reports -1, and postDelayed then runs the task without delay.
			noFullscreenVideo.seekTo(0);
			noFullscreenVideo.start();
			handler.postDelayed(new NoFullscreenEndTask(),
					noFullscreenVideo.getDuration());
		}
	}

	/**
	 * Both replay tasks call playNoFullscreenVideo again, so each run schedules the next, and the
	 * loop lasts until onDestroy clears the handler.
	 */
	final class NoFullscreenRestartTask implements Runnable {
		@Override
		public final void run() {
			playNoFullscreenVideo();
		}
	}

	final class NoFullscreenEndTask implements Runnable {
		@Override
		public final void run() {
			playNoFullscreenVideo();
		}
	}

	/**
	 * Runs when the VideoView finishes preparing, so the loop restarts with the real duration
	 * known.
	 */
	final class NoFullscreenPreparedListener implements
			MediaPlayer.OnPreparedListener {
		@Override
		public final void onPrepared(MediaPlayer mp) {
			playNoFullscreenVideo();
		}
	}

	private void showFullscreen() {
		noFullscreenContainer.setVisibility(View.GONE);
		fullscreenContainer.setVisibility(View.VISIBLE);
		// Follows the non-fullscreen flow, except that the fallback after an exception only starts
		// the default video and schedules no replay. The prepared listener then begins the loop.
		try {
			fullscreenVideo.setVideoURI(Uri.parse(videoUriString));
			playFullscreenVideo();
		} catch (Exception e) {
			fullscreenVideo.setVideoURI(Uri.parse(defaultVideoUri));
			fullscreenVideo.start();
			e.printStackTrace();
		}
		fullscreenVideo.requestFocus();
		fullscreenVideo.setOnPreparedListener(new FullscreenPreparedListener());
	}

	/**
	 * Mirrors playNoFullscreenVideo for the AspectVideoView, with the same trimmed and whole-video
	 * timing.
	 */
	private void playFullscreenVideo() {
		if (useDuration) {
			leftDuration = prefs.getInt("LEFT_DRUCATION", 0);
			rightDuration = prefs.getInt("RIGHT_DRUCATION", 100);
			fullscreenVideo.seekTo(leftDuration);
			fullscreenVideo.start();
			handler.postDelayed(new FullscreenRestartTask(),
					rightDuration - leftDuration);
		} else {
			fullscreenVideo.seekTo(0);
			fullscreenVideo.start();
			handler.postDelayed(new FullscreenEndTask(),
					fullscreenVideo.getDuration());
		}
	}

	/**
	 * As with the non-fullscreen tasks, each run re-enters playFullscreenVideo and posts the next
	 * one.
	 */
	final class FullscreenRestartTask implements Runnable {
		@Override
		public final void run() {
			playFullscreenVideo();
		}
	}

	final class FullscreenEndTask implements Runnable {
		@Override
		public final void run() {
			playFullscreenVideo();
		}
	}

	final class FullscreenPreparedListener implements
			MediaPlayer.OnPreparedListener {
		@Override
		public final void onPrepared(MediaPlayer mp) {
			playFullscreenVideo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept: {
				// Answering leaves the overlay up; the receiver's listener stops this service when
				// the call goes off-hook.
				CallAnswerer.answer(context);
			break;
		}

		case R.id.btn_decline: {
			// Ends the ringing call through the hidden ITelephony interface, or where that fails
			// through TelecomManager (API 28). The overlay closes only once the call has ended.
			try {
				Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
				// The first nested class is used as the Stub, whose asInterface turns the phone
				// binder into an ITelephony object.
				Class<?> stubClass = telephonyClass.getClasses()[0];
				Method stubAsInterface = stubClass.getMethod("asInterface", IBinder.class);
				Class<?> sm = Class.forName("android.os.ServiceManager");
				Class<?> smn = Class.forName("android.os.ServiceManagerNative");
				Method getService = sm.getMethod("getService", String.class);
				Method asInterface = smn.getMethod("asInterface", IBinder.class);
				// A placeholder Binder is passed to ServiceManagerNative.asInterface only to get a
				// ServiceManager proxy, whose getService then returns the "phone" binder.
				Binder tmpBinder = new Binder();
				tmpBinder.attachInterface(null, "fake");
				Object serviceMgrObject = asInterface.invoke(null, tmpBinder);
				IBinder phoneBinderObject = (IBinder) getService.invoke(serviceMgrObject, "phone");
				Object phoneStubObject = stubAsInterface.invoke(null, phoneBinderObject);
				Method callEnd = telephonyClass.getMethod("endCall");
				callEnd.invoke(phoneStubObject);
			} catch (Exception e) {
				e.printStackTrace();
				// Below API 28, or when TelecomManager.endCall returns false, break skips stopSelf
				// and the overlay stays.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
						|| !((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall())
					break;
			}
			
			stopSelf();

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (fullscreenVideo != null)
			fullscreenVideo.stopPlayback();
		
		if (noFullscreenVideo != null)
			noFullscreenVideo.stopPlayback();
		// Passing null drops every pending replay task of both players, so no loop step runs after
		// playback has stopped.
		handler.removeCallbacksAndMessages(null);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// ringVolume and musicVolume were read in onCreate before the changes, so these calls
		// return both streams to their earlier levels.
		am.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
		// The window is removed last, after playback, tasks and volumes have been dealt with.
		windowManager.removeView(rootView);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}
}
