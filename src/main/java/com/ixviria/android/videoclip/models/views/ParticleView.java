/*
 * Draws an animated particle background, with each particle painted as one bitmap tinted with its
 * own color. The constructor reads the background type from shared preferences before init,
 * because init picks particle count, repeat count and drawing rectangle from that string.
 * onSizeChanged stores doubled view sizes, stops any running animator, clears the particles and
 * calls startAnimation. startAnimation builds the particles and runs a 0–360 ValueAnimator that
 * sets every particle's angle and redraws. onDraw paints the bitmap once per particle through
 * setEmptyBackgroud, which reads the particle field.
 */
package com.ixviria.android.videoclip.models.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixviria.android.videoclip.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import util.RandomUtils;

import effects.Particle;

public class ParticleView extends View {
	public List<Particle> particles=new ArrayList<Particle>();
	public int particleCount;
	public int particleColor;//粒子颜色
	public int particleSize;//粒子大小
	/**
	 * Holds the last particle built by createParticles; onDraw also points it at the particle
	 * being drawn, because setEmptyBackgroud takes its tint from this field.
	 */
	public Particle particle;//粒子引用

	/**
	 * Scratch values overwritten on each pass of the createParticles loop.
	 */
	public int particleColorValue;//记录变化粒子颜色值的变量
	public int particleX;//记录变化粒子的x值
	public int particleY;//记录变化粒子的y值
	
	public Paint paint;
	public Context context;
	public ValueAnimator animator;//粒子运动效果
	public String emptyBackgroundType;

	public int screenWidth;
	public int screenHeight;

	public Bitmap bitmap;
	public int left,right,top,bottom;
	public Rect srcRect;
	public Rect dstRect;
	public int repeatCount;
	
	/**
	 * Twice the view's size, set in onSizeChanged and 0 before then; all particle positions and
	 * sizes scale from these.
	 */
	public int width;
	public int height;

	public SharedPreferences preferences;

	public String hourLabels;
	public String currentHourLabel;

	public ParticleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ParticleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		preferences = getContext().getSharedPreferences("com.ixviria.videoclip_preferences", Context.MODE_PRIVATE);
		// Any value that none of the checks below match, such as the default, ends up in the last
		// branches: 150 particles, no repeats and the centered rectangle.
		emptyBackgroundType    = preferences.getString("settings_empty_list_background", "colorful_snow");

		init(context, attrs);

		// HOUR_OF_DAY is 0–23, so the index is 0–11 and fits the 12-character string; for example,
		// 13:00 gives index 6.
		int hourIndex = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;

		// one character per two-hour period of the day
		hourLabels  = "\u5b50\u4e11\u5bc5\u536f\u8fb0\u5df3\u5348\u672a\u7533\u9149\u620c\u4ea5";
		currentHourLabel  = String.valueOf(hourLabels.charAt(hourIndex));
	}

	/**
	 * The SRC_IN filter recolors the bitmap's opaque pixels with the particle color, so only its
	 * shape shows.
	 */
	private void setEmptyBackgroud(Canvas canvas){

		paint.setColorFilter(new PorterDuffColorFilter(particle.getColor(), PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, srcRect, dstRect,paint);
	}

	@SuppressLint("ResourceAsColor")
	public final void init(Context context, AttributeSet attrs) {
		new Random();
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ParticleView);
		particleColor = typedArray.getColor(8, 0xFFCEF4FD);
		typedArray.recycle();
		this.context = context;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(62f);
		paint.setAntiAlias(true);

		// The checks use contains, and the first match wins; "bubble" counts here for any string
		// containing it, while createParticles gives bubble placement only on an exact match.
		if (emptyBackgroundType.contains("text")){
			particleCount = 50;
		}else if (emptyBackgroundType.contains("bubble")){
			particleCount = 80;
		}else if (emptyBackgroundType.contains("single_word")){
			particleCount = 100;
		}else{
			particleCount = 150;
		}

		// ValueAnimator counts repeats after the first run, so a countdown plays 6 times in total.
		if (emptyBackgroundType.contains("countdown")){
			repeatCount = 5;
		}else{
			repeatCount = 0;
		}

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.bg_particle);
		srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Example: screen height 2000 and bitmap height 500 give top 1000−200−166=634 and bottom
		// 834. The rectangle is 2/5 of the bitmap's height and width, centered horizontally and
		// lifted above the middle; screens under 1400 px lift it by a tenth of their height
		// instead of a twelfth.
		if (screenHeight < 1400){
			top = (screenHeight/2 - bitmap.getHeight()*2/5) - screenHeight / 10;
			bottom = (screenHeight/2 - screenHeight/10);
		}else{
			top = (screenHeight/2 - bitmap.getHeight()*2/5) - screenHeight / 12;
			bottom = (screenHeight/2 - screenHeight/12);
		}
		left = screenWidth/2 - bitmap.getWidth()/5;
		right = screenWidth/2 + bitmap.getWidth()/5;

		if (emptyBackgroundType.contains("single_word") || emptyBackgroundType.contains("positive_word")){
			dstRect = new Rect(0, 0, screenWidth, screenHeight);
		}else{
			dstRect = new Rect(left, top, right, bottom);
		}
	}
	
  	/**
  	 * Particles are appended, not replaced; onSizeChanged clears the list first.
  	 */
  	public final void createParticles() {
		Random random=new Random();
		for (int i = 0; i<particleCount; i++) {

			if (emptyBackgroundType.contains("countdown")){
				// Countdown particles all share one x and one size; only y varies. Example: width
				// 2160 gives 18*2160/33=1178.
				particleX = (int)(18*width/33);
				particleSize = (int)(18*width/33);
				particleY = (int) (height * random.nextFloat());
			}else{
				if (emptyBackgroundType.equals("bubble")){//气泡
					particleY = (int) (height * random.nextFloat());
					particleX = (int) (width * random.nextFloat());
					// tan of 0–90° grows without bound near 90°, so a few bubbles get very large;
					// at 45° the size is width/10+60, or 276 for width 2160.
					particleSize = (int)(((width/10) * Math.tan(Math.toRadians(random.nextFloat()*90)))+60);
				}else if (emptyBackgroundType.contains("single_word")){
					// Keeps positions within 70% of the area, plus jitter of at most 24 px
					// vertically and 32 px horizontally.
					particleY = (int) (height * random.nextFloat() * 0.7+ random.nextInt(9)*3);
					particleX = (int) (width * random.nextFloat() * 0.7+ random.nextInt(9)*4);
					particleSize = (int)((width/10)*random.nextFloat()+50);
				}else if (emptyBackgroundType.contains("positive_word")){//积极单词
					particleY = (int) (height * RandomUtils.randomInRange(0.1f, 0.9f));
					particleX = (int) (width * RandomUtils.randomInRange(0.1f, 0.9f));
					particleSize = (int)((width/20)*RandomUtils.randomInRange(0.3f, 0.6f));
				}else{
					particleY = (int) (height * random.nextFloat());
					particleX = (int) (width * random.nextFloat());
					particleSize = (int)((width/10)*random.nextFloat()+60);
				}
			}

			String[] giftColors={"#1C86EE","#0099FF","#FF33FF"};
			// Math.random() is below 1, so red falls in 100–254 and green and blue in 50–254;
			// countdown mode instead picks one of the three listed colors with equal chance.
			int red = (int) (100 + Math.random() * (255 - 100));
			int green = (int) (50 + Math.random() * (255 - 50));
			int blue = (int) (50 + Math.random() * (255 - 50));
			Math.random();


			if (emptyBackgroundType.contains("countdown")){
				particleColorValue = Color.parseColor(giftColors[(int) (Math.random() * (giftColors.length))]);
			}else{
				particleColorValue = argb(255, red, green, blue);
			}

			particle = new Particle();
			particle.setSpeed((int)(5+(width/120)*random.nextFloat()));
			particle.setSize(particleSize);
			particle.setX(particleX);
			particle.setY(particleY);
			particle.setColor(particleColorValue);
			// Odd-indexed particles are marked clockwise and even ones counter-clockwise.
			particle.setClockwise(i % 2 == 1);
			particle.setAngle((int)(random.nextFloat()*360));
			particles.add(particle);
		
		}
	}

	/**
	 * Each argument must be 0–255, or its bits spill into the next channel; argb(255,100,50,50)
	 * gives 0xFF643232, a negative int as Android colors are.
	 */
	public static int argb(int a, int r, int g, int b) {
		return a << 24 | r << 16 | g << 8 | b;
	}

	public void startAnimation(){
		createParticles();
		animator = ValueAnimator.ofInt(0, 360);
		long animatorTime = 20000L;
		if (emptyBackgroundType.contains("single_word") || emptyBackgroundType.contains("positive_word")){
			// A zero duration makes the word modes jump straight to the end value on their single
			// run.
			animatorTime = 0L;
		}
		animator.setDuration(animatorTime);

		animator.setInterpolator(new LinearInterpolator());

		int count = repeatCount;
		if (emptyBackgroundType.contains("single_word") || emptyBackgroundType.contains("positive_word")){
			count = 0;
		}
		animator.setRepeatCount(count);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public final int initialValue = Integer.MIN_VALUE;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer)animation.getAnimatedValue();
				if (initialValue == currentValue){
					stopAnimation();
				}

				// Every particle gets the same angle, which overwrites the random angle each one
				// received at creation.
				for(Particle item:particles){
					item.setAngle(currentValue);
				}
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			// Redraws one last time when the run finishes, unless stopAnimation has already
			// cleared the field.
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator != null) {
					animator.cancel();
					invalidate();
				}				
			}
		});
		for (int i = 0; i<particleCount; i++) {
			particle.setClockwise(i % 2 == 1);
			particles.add(particle);
		}
		animator.start();	
	}

	/**
	 * Nulling the field makes repeat calls do nothing and lets startAnimation build a new
	 * animator.
	 */
	public void stopAnimation(){
		if (animator != null){
			animator.cancel();
			animator = null;
		}	
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Particle particle1 : particles) {
			particle = particle1;
			paint.setColor(particle1.getColor());
			// getAlpha is scaled from 0–1 to the paint's 0–255 range.
			paint.setAlpha((int) (particle1.getAlpha() * 255.0F));
			setEmptyBackgroud(canvas);
		}	
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 540×960 view yields width 1080 and height 1920 for particle layout.
		width = w*2;
		height = h*2;
		// The previous run's animator and particles are dropped before a new run starts.
		stopAnimation();
		particles.clear();
		startAnimation();
	}
	
}
