/*
 * Shows a navigation bar with a title, an optional back button and a banner that slides open with
 * a message, and sends each message to every live holder at once. Each constructor registers its
 * holder in a static list of weak references. showNotificationWithMsg walks that list, sets the
 * text and tap action, expands hidden banners, and may start a per-holder Timer whose task posts
 * the hide back to the main thread through uiHandler. collapse and expand animate the banner's
 * layout height, and hideNotification collapses one banner or all of them. Dead references are
 * pruned only while a message is being shown.
 */
package kr.co.renlavel.otoride.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.util.LOG;

/**
 * Holds the views of a navigation bar and lets every live instance show the same notification in
 * its own banner. Instances register themselves in a static list of weak references, so the list
 * never keeps a holder alive on its own.
 */
public class NavigationBarViewHolder implements View.OnClickListener
{
	/**
	 * Holds at most one entry per holder, since registration skips a holder already present;
	 * cleared entries stay until showNotificationWithMsg prunes them.
	 */
	private static ArrayList<WeakReference<NavigationBarViewHolder>> navBarList = new ArrayList<WeakReference<NavigationBarViewHolder>>();

	private TextView navBarTitle;
	private ImageView navBarBGIMV;
	private RelativeLayout layoutTitle;
	private ImageButton buttonBackward;
	private LinearLayout layoutNotification;
	private TextView viewNotifiation;

	Context context;

	/**
	 * Bound to the main looper so the timer thread can hand the hide step back to the thread that
	 * owns the views.
	 */
	static Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Tap action for the banner, overwritten by every showNotificationWithMsg call and run from
	 * onClick; null means a tap does nothing.
	 */
	Runnable onNotificationUIClickedRunnable;
	/**
	 * Timer of the message now on screen; a new message cancels it, and the hide task compares
	 * against it to know whether it is still the latest.
	 */
	public Timer timer;

	/**
	 * Registers first, then looks up the views; the banner is collapsed with a zero-length
	 * animation before any message is shown.
	 */
	public NavigationBarViewHolder(View rootView)
	{
		registerNotificationObject(this);
		context = rootView.getContext();

		navBarTitle = rootView.findViewById(R.id.ic_navibar_title_tv);
		navBarBGIMV = rootView.findViewById(R.id.ic_navibar_title_img);
		layoutTitle = rootView.findViewById(R.id.ic_navibar_title_rl);
		buttonBackward = rootView.findViewById(R.id.ic_navibar_backward_imgbtn);
		layoutNotification = rootView.findViewById(R.id.ic_navibar_notification_ll);
		viewNotifiation = rootView.findViewById(R.id.ic_navibar_notifiation_tv);

		buttonBackward.setOnClickListener(this);
		layoutNotification.setOnClickListener(this);

		buttonBackward.setVisibility(View.INVISIBLE);
		collapse(layoutNotification, 0);
		enableBackButton(true);
	}

	/**
	 * Shrinks v from its measured height toward zero over 250 ms by rewriting its layout height
	 * each frame, then sets it GONE in onAnimationEnd; e.g. a 120 px banner is 120 - (int)(120 *
	 * 0.5) = 60 px at halfway.
	 */
	public static void collapse(final View v)
	{
		final int initialHeight = v.getMeasuredHeight();
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if(interpolatedTime == 0.1)
				{
					v.setVisibility(View.GONE);
				}
				else
				{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		a.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationStart(Animation animation){}
		});

		a.setDuration(250);

		v.startAnimation(a);
	}

	/**
	 * Same height shrink, but with a caller-chosen duration and no end listener; while
	 * interpolatedTime is at most 0.5 the view is only set GONE, and after that the height is
	 * rewritten, e.g. 120 - (int)(120 * 0.75) = 30 px at three quarters.
	 */
	public static void collapse(final View v, long durationMillis)
	{
		final int initialHeight = v.getMeasuredHeight();
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if(interpolatedTime <= 0.5)
				{
					v.setVisibility(View.GONE);
				}
				else
				{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		a.setDuration(durationMillis);
		v.startAnimation(a);
	}

	public static void expand(final View v, final TextView textView)
	{
		// Measures at the banner's own size, with no limit in either direction. The resulting height
		// is the animation target.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		v.requestLayout();

		// Show notification layout 
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (1 < textView.getLineCount())
				{
					v.getLayoutParams().height = (int)(targetHeight * interpolatedTime) + 10;
				}
				else
				{
					v.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
				}
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		a.setDuration(250);

		v.startAnimation(a);
	}

	/**
	 * Collapses every live holder's banner at the default 250 ms speed; cleared references are
	 * skipped but not removed here.
	 */
	public static void hideNotification()
	{
		for(WeakReference<NavigationBarViewHolder> reference : navBarList)
		{
			if(reference.get() == null) continue;
			collapse(reference.get().layoutNotification);
		}
	}

	/**
	 * Collapses one holder's banner, or does nothing if that holder was already collected; the
	 * timer's hide step uses this.
	 */
	public static void hideNotification(WeakReference<NavigationBarViewHolder> reference)
	{
		if(reference.get() == null) return;
		collapse(reference.get().layoutNotification);
	}

	/**
	 * Adds object only if no entry already refers to it, so registering one holder twice still
	 * leaves one entry.
	 */
	private static void registerNotificationObject(NavigationBarViewHolder object)
	{
		for(WeakReference<NavigationBarViewHolder> reference : navBarList)
		{
			if(reference.get() == object) return;
		}

		navBarList.add(new WeakReference<NavigationBarViewHolder>(object));
	}

	/**
	 * For each live holder this stores the tap action, cancels any running hide timer and writes
	 * the message in white. It expands the banner only if it is INVISIBLE or GONE, so a visible
	 * banner just changes text. A nonzero durationMillis schedules a hide after that many
	 * milliseconds; 0 leaves the banner open until hideNotification is called.
	 */
	public static void showNotificationWithMsg(final String messsage, final long durationMillis, final Runnable onNotificationUIClickedRunnable)
	{
		// Cleared references are gathered here and removed after the loop, since removing from
		// navBarList while the for-each walks it would throw ConcurrentModificationException.
		ArrayList<WeakReference<NavigationBarViewHolder>> deadList = new ArrayList<WeakReference<NavigationBarViewHolder>>();

		for(final WeakReference<NavigationBarViewHolder> reference : navBarList)
		{
			if(reference.get() == null)
			{
				deadList.add(reference);
				continue;
			}

			reference.get().onNotificationUIClickedRunnable = onNotificationUIClickedRunnable;

			if(reference.get().timer != null)
			{
				reference.get().timer.cancel();
				reference.get().timer.purge();
			}

			reference.get().viewNotifiation.setTextColor(Color.WHITE);
			reference.get().viewNotifiation.setText(messsage);

			if(reference.get().layoutNotification.getVisibility() == View.INVISIBLE || reference.get().layoutNotification.getVisibility() == View.GONE)
			{
				expand(reference.get().layoutNotification, reference.get().viewNotifiation);
			}

			if(durationMillis != 0)
			{
				// Stored on the holder before scheduling so the posted hide can tell whether this
				// timer is still the current one.
				final Timer timer = reference.get().timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// Runs on the timer thread, which ends here. The hide itself is posted to the
						// UI thread, and skipped when a newer message has started its own timer.
						timer.cancel();
						uiHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// If another message replaced this timer meanwhile, the field
								// points at the newer one and this stale hide is dropped.
								if(reference.get() == null || reference.get().timer != timer) return;
								reference.get().timer = null;
								hideNotification(reference);
							}
						}, 0);
					}
				}, durationMillis);
			}
		}

		navBarList.removeAll(deadList);
	}

	/**
	 * Removes the first entry referring to object; if none matches, reference stays null and
	 * remove(null) leaves the list unchanged, since entries are never null.
	 */
	private static void unregisterNotificationObject(NavigationBarViewHolder object)
	{
		WeakReference<NavigationBarViewHolder> reference = null;
		for(WeakReference<NavigationBarViewHolder> item : navBarList)
		{
			if(item.get() == object)
			{
				reference = item;
				break;
			}
		}

		navBarList.remove(reference);
	}

	public void enableBackButton(boolean enabled)
	{
		LOG.d(":" + enabled);
		buttonBackward.setVisibility(enabled == true ? View.VISIBLE : View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	public void enableBackground(boolean enabled)
	{
		// Passing 0 as the resource id removes the background image.
		navBarBGIMV.setBackgroundResource(enabled == true ? R.drawable.home_title : 0);
	}

	protected void finalize() throws Throwable
	{
		unregisterNotificationObject(this);
		super.finalize();
	}

	/**
	 * The back button hands off to the main activity's back handling; a banner tap runs the action
	 * stored by the latest message, if there is one.
	 */
	@Override
	public void onClick(View view)
	{
		if(view == buttonBackward)
		{
			LOG.d(":buttonBackward");
			ActivityMainFragment.getActivityMainFragment().onBackPressed();
			return;
		}
		if(view == layoutNotification)
		{
			LOG.d(":layoutNotification");
			if(onNotificationUIClickedRunnable != null) onNotificationUIClickedRunnable.run();
		}
	}

	/**
	 * Unregisters the holder passed in, which need not be this one.
	 */
	public void onDestroy(NavigationBarViewHolder object)
	{
		unregisterNotificationObject(object);
	}

	public void setTitle(String barTitle)
	{
		navBarTitle.setText(barTitle);
	}
}
