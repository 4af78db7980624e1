/*
 * A falling-object catch game drawn on a full-screen canvas. A timer task requests a repaint every
 * 210 ms, and each paint draws the scene and then advances the simulation, so drawing and game
 * steps stay in lockstep. Kisses leave one of three girls, drop by fallSpeed per step while
 * sliding along one of nine horizontal offset paths, and are caught when they reach catch height
 * near the boy's lane. Landed kisses play a short fall animation that then counts as a miss, and
 * three misses end the game. Pause, hide and the 0 key serialise the state as ints into the
 * "QuickSave" record, and loading rebuilds kisses through spawnKiss.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KissGame extends FullScreenCanvas
{

	/** Game area */
	private int screenHeight, screenWidth;

	/** Game images */
	private Image background, banners[] = new Image[3], boy,
	kiss, kissFall,heart,brokenHeart;

	/** Game state */
	private int caught, bannerIndex;

	/** Constants */
	private static final int
	EMPTY = -1, CATCH_RANGE = 15, MAX_KISSES = 12, MAX_FALLS = 12,
	NO_KISS = -100, RESTART_WAIT = 20;

	/** Random number generator */
	private Random random;

	/** Active kisses */
	private Kiss kisses[];
	/** Kisses that hit the ground */
	private KissFall falls[];

	/** A timer to run the game */
	private Timer timer;
	/**
	 * The one scheduled repaint task; startTimer cancels and replaces it and stopTimer cancels it.
	 */
	private RepaintTask repaintTask;
	/**
	 * frame counts paints from 0 to 59 and drives the boy's walk cycle, lane indexes laneX (0 to
	 * 4), and laneStep (one sixth of the width) scales path offsets into pixels.
	 */
	private int frame, lane, laneStep;
	/**
	 * laneX holds five lane centres at 1/6 to 5/6 of the width; heartX and heartFrame are twelve
	 * catch-heart slots, where a frame of -1 marks a free slot.
	 */
	private int[]
	               laneX = new int[] {
			0,0,0,0,0
	}
	, heartX = {
			-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1
	}, heartFrame = {
			-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1
	};
	private byte[] slots = new byte[100];
	/**
	 * Each girl image is a sheet of three frames side by side.
	 */
	private Image[] girls = new Image[3];
	/**
	 * Per-girl frame: spawnRandomKiss sets it to 1, drawScene then steps it 1, 2, 0, and 0 is the
	 * idle frame that is not advanced.
	 */
	private int[] girlFrame = new int[] {
			0,0,0
	};
	/**
	 * Each row gives ten horizontal offsets in tenths of laneStep, one per step, so x = baseX +
	 * offset * laneStep / 10; with a width of 240, laneStep is 40 and an offset of 20 moves the
	 * kiss 80 pixels, two lanes to the right.
	 */
	private int[][]
	               fallPaths = new int[][] {
			{
				-2, -4, -6, -8, -10, -12, -14, -16, -18, -20
			},
			{
				2, 4, 2, 0, -2, -4, -6, -8, -10, -10
			},
			{
				-2, -4, -6, -8, -10, -8, -6, -8, -10, -10
			},
			{
				2, 4, 6, 8, 10, 8, 6, 4, 2, 0
			},
			{
				2, 4, 2, 0, -2, -4, -2, 0, 2, 0
			},
			{
				-2, -4, -6, -8, -10, -8, -6, -4, -2, 0
			},
			{
				2, 4, 6, 8, 10, 8, 6, 8, 10, 10
			},
			{
				2, 4, 6, 8, 10, 12, 14, 14, 12, 10
			},
			{
				2, 4, 6, 8, 10, 12, 14, 16, 18, 20
			}
	};
	/**
	 * The three girl centres, which match lanes 0, 2 and 4.
	 */
	private int[] spawnXs = new int[] {
			0,0,0
	};


	/** Vertical positions: where kisses appear, where they are caught and where they land */
	private static int kissOffset, catchY, landY;

	/** Current level and parameters */
	private int level, fallSpeed = 3, spawnTick, spawnInterval = 2;

	private int spare;

	/** Number of active kisses and fallen kisses */
	private int activeKisses, activeFalls;

	/**
	 * Level that resetState starts from; static, so it is shared by every instance.
	 */
	static int startLevel =0;
	/** Misses so far */
	private int misses;

	/** The player's score */
	static int score;

	/** Whether the game is still running */
	boolean running;

	/** The parent of this canvas */
	private GameEngine owner;

	/** Game over flag */
	static boolean gameOver = false;

	/** Whether a resume is possible */
	static boolean resumable = false;

	/** Whether the timer is restarted when the canvas is shown */
	static boolean needsReset = true;

	/**
	 * Counts paints during game over; keyPressed ends the game only once it exceeds RESTART_WAIT
	 * (20 paints).
	 */
	static int
	gameOverTicks = 0;

/////////////////////////////////////////////////////////////////////
//                             CONSTRUCTOR                         //
/////////////////////////////////////////////////////////////////////

	/**
	 * Create but do not start the game.
	 */
	public KissGame(GameEngine owner)
	{
		this.owner = owner;
		try
		{
			random = new Random();
			screenWidth = this.getWidth();
			screenHeight = this.getHeight();

			if (screenHeight == 146)
			{

				screenHeight = 160;
			}
			// A new Kiss has active 0 and a new KissFall has x 0, so both count as occupied until
			// resetState marks them free; resetState must run before anything is spawned.
			kisses = new Kiss[MAX_KISSES];
			for (int i = 0; i < MAX_KISSES; i++)
				kisses[i] = new Kiss();

			falls = new KissFall[MAX_FALLS];
			for (int i = 0; i < MAX_FALLS; i++)
				falls[i] = new KissFall();

			// If any load or size query below throws, the exception is printed and the rest of
			// this setup is skipped, leaving later fields unset.
			background = GameMidlet.loadImage("interface");
			banners[0] = GameMidlet.loadImage("banner1");
			banners[1] = GameMidlet.loadImage("banner2");
			banners[2] = GameMidlet.loadImage("banner3");
			boy = GameMidlet.loadImage("boy");

			girls[0] = GameMidlet.loadImage("girl1");
			girls[1] = GameMidlet.loadImage("girl2");
			girls[2] = GameMidlet.loadImage("girl3");

			kiss = GameMidlet.loadImage("kiss");
			kissFall = GameMidlet.loadImage("kissfall");
			heart = GameMidlet.loadImage("heart");
			brokenHeart = GameMidlet.loadImage("broken");


			laneX[0] = screenWidth / 6;
			laneX[1] = screenWidth * 2 / 6;
			laneX[2] = screenWidth * 3 / 6;
			laneX[3] = screenWidth * 4 / 6;
			laneX[4] = screenWidth * 5 / 6;

			spawnXs[0] = screenWidth / 6;
			spawnXs[1] = screenWidth * 3 / 6;
			spawnXs[2] = screenWidth * 5 / 6;

			laneStep = screenWidth / 6;
			kissOffset = girls[1].getHeight()/2;


			// catchY is the top edge of the boy's half-height sprite row; landY is where a kiss's
			// centre meets the bottom edge.
			catchY = screenHeight - boy.getHeight() / 2;
			landY = screenHeight - kiss.getHeight() / 2;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

/////////////////////////////////////////////////////////////////////
	private void addHeart(int x)
	{
		// Takes the first free slot; when all twelve are busy the heart is simply not shown.
		for (int i = 0; i < heartFrame.length; i++)
		{
			if (heartFrame[i] == -1)
			{
				heartFrame[i] = 0;
				heartX[i] = x;

				return;
			}
		}
	}
	/**
	 * Add a kiss to the game at the given position and step of its path.
	 */

	private void spawnKiss(int x, int pathIndex, int pathStep, int baseX, int y)
	{
		// Linear search for a free slot; if all MAX_KISSES slots are busy the kiss is dropped and
		// activeKisses is left unchanged.
		int i = 0;
		while (i < MAX_KISSES && kisses[i].active != EMPTY)
			i++;
		if(i==MAX_KISSES)
			return;
		kisses[i].baseX = baseX;
		kisses[i].x = x;
		kisses[i].y = y;
		kisses[i].pathIndex = pathIndex;
		kisses[i].pathStep = pathStep;
		kisses[i].active = 1;
		kisses[i].hold = 0;
		kisses[i].phase = 0;
		activeKisses++;
	}

	private void spawnRandomKiss()
	{
		// Left girl (0) gets paths 3 to 8, which end at offsets 0 to +20; right girl (2) gets
		// paths 0 to 5, which end at -20 to 0; the middle girl may get any path.
		int lane = Math.abs(random.nextInt())%3;

		int pathIndex = 0;
		if(lane==0)
		{
			pathIndex = 3+Math.abs(random.nextInt())%6;
		}
		else if(lane==2)
		{
			pathIndex = Math.abs(random.nextInt())%6;
		}
		else
		{
			pathIndex = Math.abs(random.nextInt())%9;
		}
		girlFrame[lane]=1;

		int x = spawnXs[lane];

		// The kiss starts at step 0 at the girl's centre, with y at kissOffset.
		spawnKiss(x,pathIndex,0,x,kissOffset);
	}

	/**
	 * Add a kiss that hit the ground.
	 */
	private void addFall(int x)
	{

		// Find an empty slot to place the new object
		int i = 0;
		// A full fall pool drops the new fall, so that kiss is never counted as a miss.
		while (i < MAX_FALLS && falls[i].x != NO_KISS)
			i++;

		if(i==MAX_FALLS)
			return;
		falls[i].x = x;
		falls[i].frame = 0;
		activeFalls++;
	}


	/**
	 * See if kisses can be caught.
	 */
	private void catchKisses()
	{
		// A kiss is caught once its centre is at or below catchY and within 15 pixels of the boy's
		// lane centre; it is worth level + 1 points, so a catch on level 2 scores 3.
		for (int i = 0; i < MAX_KISSES; i++)
			if (kisses[i].active != EMPTY &&
					kisses[i].y >= catchY &&
					Math.abs(laneX[lane] - kisses[i].x) < CATCH_RANGE)
			{
				kisses[i].active = EMPTY;
				activeKisses--;
				addScore(level+1);
				caught++;
				addHeart(kisses[i].x);

				// Every 20th catch raises the level.
				if(caught%20==0)
				{
					increaseLevel();
				}

				SoundEffects.play(0);
			}
	}


/////////////////////////////////////////////////////////////////////
//                       CANVAS EVENT HANDLING                     //
/////////////////////////////////////////////////////////////////////

	public void pause()
	{
		// Unlike stopTimer, this discards the Timer itself, so the next startTimer builds a new
		// one.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if(resumable)
		{
			saveGame();
		}
	}

	private void addScore(int points)
	{
		// Zero or negative amounts are ignored.
		if(points>0)
		{
			score+=points;
		}
	}

	/**
	 * Hide the game if the cell phone user receives a call or something
	 * and the MIDlet is put into the background.
	 */
	public void hideNotify()
	{
		// Only the task is cancelled here; the Timer is kept for startTimer to reuse when the
		// canvas is shown again.
		stopTimer();
		// Makes showNotify restart the repaint task when the canvas is shown again.
		needsReset = true;
		if(resumable)
		{
			saveGame();
		}
		if(!gameOver)
		{
			owner.showMainMenu();
		}
	}

	/**
	 * During game over, key presses do nothing until more than RESTART_WAIT paints have passed;
	 * then the score goes to endGame.
	 */
	public void keyPressed(int keyCode) {
		if(gameOver)
		{
			if(gameOverTicks>RESTART_WAIT)
			{
				endGame(score);
				gameOverTicks = 0;
			}
			return;
		}
		// Numeric keys 6 and 4 are tested first; the RIGHT and LEFT game actions below repeat the
		// same moves for other keys.
		int action = this.getGameAction(keyCode);
		if(keyCode==Canvas.KEY_NUM6)
		{
			if (lane < laneX.length - 1) {
				lane++;
				// Walk phases 0 to 2 use the rightward sprite row and 3 to 5 the leftward row;
				// moving right maps phase 3 to 5 down to 0 to 2, e.g. frame 9 gives phase 4, then
				// 1, then frame 2.
				int adjustedFrame = frame/2 % 6;
				if(adjustedFrame>=3)
				{
					adjustedFrame-=3;
					frame = adjustedFrame*2;
				}
				// Checking right after the move lets a kiss already at catch height be caught
				// without waiting for the next step.
				catchKisses();
			}
		}
		else if(keyCode==Canvas.KEY_NUM4)
		{
			if (lane > 0) {
				lane--;
				int adjustedFrame = frame/2 % 6;
				// Moving left lifts phase 0 to 2 into 3 to 5, e.g. frame 2 gives phase 1, then 4,
				// then frame 8.
				if (adjustedFrame < 3) {
					adjustedFrame+=3;
					frame = adjustedFrame*2;
				}
				catchKisses();
			}
		}

		else if (action == Canvas.RIGHT)
		{
			if (lane < laneX.length - 1) {
				lane++;
				int adjustedFrame = frame/2 % 6;
				if(adjustedFrame>=3)
				{
					adjustedFrame-=3;
					frame = adjustedFrame*2;
				}
				catchKisses();
			}
		}
		else if (action == Canvas.LEFT)
		{
			if (lane > 0) {
				lane--;
				int adjustedFrame = frame/2 % 6;
				if (adjustedFrame < 3) {
					adjustedFrame+=3;
					frame = adjustedFrame*2;
				}
				catchKisses();
			}
		}
		else if(keyCode == Canvas.KEY_NUM0)
		{
			// The state is saved and needsReset is set so that showing the canvas again restarts
			// the repaint task.
			needsReset = true;
			saveGame();
			owner.showMainMenu();
		}
	}

	public void keyReleased(int keyCode) {
	}

/////////////////////////////////////////////////////////////////////
//                         ACTUAL GAME CODE                        //
/////////////////////////////////////////////////////////////////////


	/**
	 * We increase the level by one.
	 */
	private void increaseLevel()
	{
		// The level stops at 15; spawnInterval = 10 - level, kept between 2 and 8, so level 1
		// gives 8, level 3 gives 7 and level 9 gives 2.
		if(level==15)
		{
			return;
		}

		level++;
		spawnInterval = 10 - level;


		if(spawnInterval>8)
		{
			spawnInterval = 8;
		}
		if(spawnInterval<2)
		{
			spawnInterval = 2;
		}
		// Each even level forgives one miss.
		if(level%2==0)
		{
			if(misses>0)
				misses--;
		}
	}

	/**
	 * Load the game state from storage.
	 */
	private boolean loadState(DataInputStream in)
	{
		// Clears the pools first so the restored kisses and falls land in empty slots; the fields
		// must be read in the same order saveState writes them.
		resetState();
		try
		{

			level = in.readInt();
			score = in.readInt();
			misses = in.readInt();
			caught = in.readInt();
			spare = in.readInt();
			lane = in.readInt();

			// Each restored kiss goes through spawnKiss, which rebuilds activeKisses; restored
			// falls restart their animation at frame 0.
			int kissCount = in.readInt();
			int fallCount = in.readInt();

			for (int i = 0; i < kissCount; i++)
				if (!loadKiss(in))
					return false;

			for (int i = 0; i < fallCount; i++)
				if (!loadFall(in))
					return false;
		}
		catch (Exception ie)
		{
			ie.printStackTrace();
			return false;
		}
		// Only a complete read restarts the repaint task.
		startTimer();
		return true;
	}

	/**
	 * Begin the game.
	 */
	public void startGame()
	{
		// Resets the state, puts the canvas on screen and starts ticking; the flags let a later
		// hide save the game and skip the restart in showNotify.
		resetState();
		GameMidlet.showDisplayable(this);
		startTimer();
		needsReset = false;
		resumable = true;
		gameOver = false;
	}

/////////////////////////////////////////////////////////////////////
//                       CANVAS DRAWING                            //
/////////////////////////////////////////////////////////////////////

	// Draw a frame
	protected void paint(Graphics g)
	{
		//		 Clear the background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		drawScene(g);

		// The game steps once per paint, so any repaint, not only the timer's, moves the game on;
		// during game over the overlay hides the scene and nothing moves.
		if(gameOver)
		{
			gameOverTicks++;
			g.setColor(ScrollList.backgroundColor);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setColor(255, 255, 255);

			g.drawString(TextTable.texts[43], screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.BASELINE);
		}
		else
		{
			updateGame();
		}
	}

	/**
	 * Load the game.
	 * @return true if the game was loaded correctly
	 */
	public boolean loadGame()
	{
		// Load the game state
		byte[] data = RecordStoreUtil.readFirstRecord("QuickSave");
		// A missing record means there is no save to load.
		if (data == null) return false;

		// Extract the game engine state from the data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		if(!loadState(dis))
			return false;
		// The save is deleted once it has loaded, so it can be resumed only once.
		RecordStoreUtil.deleteStore("QuickSave");

		return true;
	}

	/**
	 * Save the game.
	 * @return true if the game was saved correctly
	 */
	public boolean saveGame()
	{
		// Save the game state to a byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		if(!saveState(dos))
			return false;

		// Write the game state to the record store
		if(!RecordStoreUtil.writeRecord("QuickSave",
				baos.toByteArray()))
			return false;
		return true;
	}

	/**
	 * The banner cycles through its three images, one per paint.
	 */
	private void drawScene(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

		bannerIndex++;
		bannerIndex %= 3;
		g.drawImage(banners[bannerIndex], screenWidth / 2, screenHeight*35/100, Graphics.VCENTER | Graphics.HCENTER);

		// The clip shows one frame of the sheet, and the image is shifted left by girlFrame frame
		// widths; with a frame width of 30 and girlFrame 2 it is drawn at laneX - 15 - 60, which
		// puts the third frame in the clip.
		int frameWidth = girls[0].getWidth()/3;
		g.setClip(laneX[0]-frameWidth/2,0,frameWidth,girls[0].getHeight());
		g.drawImage(girls[0], laneX[0]-frameWidth/2-frameWidth*girlFrame[0], 0, Graphics.LEFT | Graphics.TOP);
		if (girlFrame[0] > 0)
		{
			girlFrame[0]++;
			girlFrame[0] %= 3;
		}

		frameWidth = girls[1].getWidth()/3;
		g.setClip(laneX[2]-frameWidth/2,0,frameWidth,girls[1].getHeight());
		g.drawImage(girls[1], laneX[2]-frameWidth/2-frameWidth*girlFrame[1], 0, Graphics.LEFT | Graphics.TOP);
		if (girlFrame[1] > 0)
		{
			girlFrame[1]++;
			girlFrame[1] %= 3;
		}

		frameWidth = girls[2].getWidth()/3;
		g.setClip(laneX[4]-frameWidth/2,0,frameWidth,girls[2].getHeight());
		g.drawImage(girls[2], laneX[4]- frameWidth/2-frameWidth*girlFrame[2], 0, Graphics.LEFT | Graphics.TOP);
		if (girlFrame[2] > 0)
		{
			girlFrame[2]++;
			girlFrame[2] %= 3;
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(255,255,255);
		g.drawString(Integer.toString(score),2,screenHeight-2,Graphics.BOTTOM | Graphics.LEFT);


		// The boy sheet has three columns and two rows of half height; the column is frame/2 % 3.
		int dx = laneX[lane];
		// The sprite sheet has one row per walking direction
		if (frame/2 % 6 < 3)
		{
			// Phases 0 to 2 draw the sheet top at the clip top so the upper row shows, and shift
			// the boy right 2 pixels per phase.
			g.setClip(dx - boy.getWidth()/6 + (frame/2 % 6)*2, screenHeight - boy.getHeight()/2, boy.getWidth()/3, boy.getHeight()/2);
			g.drawImage(boy, dx - boy.getWidth()/6 - (frame/2 % 3)*(boy.getWidth()/3) +
					(frame/2 % 6)*2 , screenHeight - boy.getHeight()/2, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			// Phases 3, 4 and 5 give shifts of 6, 4 and 2; drawing the sheet one full height up
			// puts its lower row in the clip.
			int tempFrame = (6 - frame/2 % 6)*2;
			g.setClip(dx - boy.getWidth()/6 + tempFrame, screenHeight - boy.getHeight()/2, boy.getWidth()/3, boy.getHeight()/2);
			g.drawImage(boy, dx - boy.getWidth()/6 - (frame/2 % 3)*(boy.getWidth()/3) + tempFrame, screenHeight - boy.getHeight(), Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		for (int i = 0; i < MAX_KISSES; i++)
		{
			if (kisses[i].active != EMPTY)
			{
				// The kiss sheet holds two frames side by side, toggled each paint: frame 1 shows
				// the left half and frame 0 the right half.
				g.setClip(kisses[i].x-kiss.getWidth()/4,kisses[i].y - kiss.getHeight()/2, kiss.getWidth()/2, kiss.getHeight());
				kisses[i].frame++;

				kisses[i].frame %= 2;
				if(kisses[i].frame ==1)
					g.drawImage(kiss, kisses[i].x-kiss.getWidth()/4,kisses[i].y-kiss.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				else
					g.drawImage(kiss, kisses[i].x-kiss.getWidth()*3/4, kisses[i].y-kiss.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				if(kisses[i].hold>0)
				{
				}
			}
		}
		// Hearts show four frames, bottom-aligned at catchY; a heart that has shown all four is
		// freed on the next paint.
		for(int i = 0; i < heartFrame.length; i++)
		{
			if (heartFrame[i] != -1)
			{
				if(heartFrame[i]>=4)
				{
					heartFrame[i] = -1;
					continue;
				}

				g.setClip(heartX[i]-heart.getWidth()/8,catchY-heart.getHeight(), heart.getWidth()/4, heart.getHeight());
				g.drawImage(heart, heartX[i]-heart.getWidth()/8-(heart.getWidth()*heartFrame[i]/4), catchY, Graphics.BOTTOM| Graphics.LEFT);
				heartFrame[i]++;
			}
		}
			// The frame is raised before drawing, so frames 1 to 3 are shown; at frame 4 nothing
			// is drawn, and updateFalls, which runs after this in the same paint, frees the slot
			// and counts the miss.
			for (int i = 0; i < MAX_FALLS; i++)
			{
				if (falls[i].x != NO_KISS)
				{
					g.setClip(falls[i].x-kissFall.getWidth()/8,screenHeight-kissFall.getHeight(), kissFall.getWidth()/4, kissFall.getHeight());
					falls[i].frame++;
					int fall = falls[i].frame;
					if(fall<4)
						g.drawImage(kissFall, falls[i].x-kissFall.getWidth()/8-kissFall.getWidth()*fall/4,screenHeight, Graphics.BOTTOM| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, screenWidth, screenHeight);
		// One broken heart per miss, placed from the right edge toward the left.
		for(int i = 0; i < misses; i++)
		{
			g.drawImage(brokenHeart, screenWidth-(brokenHeart.getWidth()+1)*i-2, screenHeight-2, Graphics.RIGHT| Graphics.BOTTOM);
		}
		// 60 is a multiple of the 12-frame walk cycle (frame/2 % 6), so wrapping keeps the walk
		// phase continuous.
		frame += 1;
		if (frame == 60){
			frame = 0;
		}
	}

	/**
	 * Clears every pool and the score, and recomputes the level settings from startLevel.
	 */
	private void resetState()
	{
		for (int i = 0; i < MAX_KISSES; i++)
			kisses[i].active = EMPTY;
		for (int i = 0; i < MAX_FALLS; i++)
			falls[i].x = NO_KISS;

		for (int i = 0; i < slots.length; i++)
			slots[i] = -1;

		lane = 0;

		score = 0;
		caught = 0;
		misses = 0;

		level = startLevel;
		spawnInterval = 10 - level;
		if(spawnInterval>8)
		{
			spawnInterval = 8;
		}
		if(spawnInterval<2)
		{
			spawnInterval = 2;
		}
		// The kiss covers the distance from spawn to catch height in about ten steps, matching the
		// ten-step paths; with catchY 300 and kissOffset 40 the speed is 26.
		fallSpeed = ((catchY)-(kissOffset))/10;
		activeKisses = 0;
		activeFalls = 0;


		running = true;
	}

	/**
	 * Continue the game saved in persistent storage.
	 */
	void continueGame()
	{
		// The result of loadGame is not checked; startTimer cancels any earlier task, so starting
		// it here after loadState has already done so still leaves a single repaint task.
		loadGame();
		GameMidlet.showDisplayable(this);
		if(!gameOver)
		{
			startTimer();
		}
		needsReset = false;
		resumable = true;
	}

	/**
	 * Writes the counts, then only the occupied entries, since saveKiss and saveFall write nothing
	 * for free slots; loadState relies on the counts equalling the number of written entries.
	 */
	private boolean saveState(DataOutputStream out)
	{
		try
		{
			// All of the information needed to reconstruct the game
			out.writeInt(level);
			out.writeInt(score);
			out.writeInt(misses);
			out.writeInt(caught);
			out.writeInt(spare);
			out.writeInt(lane);

			out.writeInt(activeKisses);
			out.writeInt(activeFalls);
			for (int i = 0; i < kisses.length; i++)
				if (!kisses[i].saveKiss(out))
					return false;

			for (int i = 0; i < falls.length; i++)
				if (!falls[i].saveFall(out))
					return false;
		}
		catch (IOException ie) { return false; }

		return true;
	}

	/**
	 * End the finished game: go to the name input or the main menu.
	 */
	void endGame(int score)
	{
		// A finished game cannot be resumed, so its save is removed first.
		RecordStoreUtil.deleteStore("QuickSave");
		resumable = false;
		if (HighScoreManager.isHighEnough(score))
			GameMidlet.showDisplayable(AssetLoader.instance);
		else this.owner.showMainMenu();
	}

	/**
	 * Show notify message
	 */
	public void showNotify()
	{
		// Restarts ticking only after a hide or a 0-key exit has asked for it.
		if (needsReset)
			startTimer();
		needsReset = false;
	}

	/**
	 * Recomputes the layout from the new size; it reads the boy, kiss and girl images, and
	 * fallSpeed is left as it was.
	 */
	public void sizeChanged(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		laneX[0] = screenWidth / 6;
		laneX[1] = screenWidth * 2 / 6;
		laneX[2] = screenWidth * 3 / 6;
		laneX[3] = screenWidth * 4 / 6;
		laneX[4] = screenWidth * 5 / 6;

		spawnXs[0] = screenWidth / 6;
		spawnXs[1] = screenWidth * 3 / 6;
		spawnXs[2] = screenWidth * 5 / 6;

		laneStep = screenWidth / 6;
		kissOffset = girls[1].getHeight()/2;


		catchY = screenHeight - boy.getHeight() / 2;
		landY = screenHeight - kiss.getHeight() / 2;
	}

	///////////////////////////////////////////////////////////////////
	//                           TIMED ACTS                          //
	///////////////////////////////////////////////////////////////////

	/**
	 * Start the timer.
	 */
	private void startTimer()
	{
		// Starts at once and repeats every 210 ms, reusing the Timer when one exists.
		frame = 0;
		if (timer == null) timer = new Timer();
		if (repaintTask != null) repaintTask.cancel();
		repaintTask = new RepaintTask();
		timer.schedule(repaintTask, 0, 210);
	}

	/**
	 * Stop the timer.
	 */
	private void stopTimer()
	{
		// Needs startTimer to have run first so that repaintTask is set; the Timer thread is kept.
		repaintTask.cancel();
	}

	private class RepaintTask extends TimerTask
	{
		public void run()
		{
			// Only requests a paint; the game step happens inside paint.
			repaint();
		}
	}

	/////////////////////////////////////////////////////////////////////
	//                    SAVE GAME FORMAT METHODS                     //
	/////////////////////////////////////////////////////////////////////

	/**
	 * Load a kiss from persistent storage.
	 * @return true if the kiss was retrieved successfully
	 */
	private boolean loadKiss(DataInputStream in)
	{
		try
		{
			// Java evaluates arguments left to right, so the reads match saveKiss's order: x,
			// pathIndex, pathStep, baseX, y.
			spawnKiss(in.readInt(),in.readInt(),in.readInt(),in.readInt(),in.readInt());
		}
		catch (IOException ie)
		{
			ie.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean loadFall(DataInputStream in)
	{
		try
		{
			addFall(in.readInt());
		}
		catch (IOException ie) { return false; }
		return true;
	}
	public void drawFrame(Graphics g)
	{
		// Painting through here also advances the game one step.
		paint(g);
	}
	///////////////////////////////////////////////////////////////////
	//                           GAME INTERNALS                      //
	///////////////////////////////////////////////////////////////////
	boolean ready = false;
	private void updateGame()
	{
		if (!running)
			return;

		moveKisses();
		updateFalls();
	}


	private void moveKisses()
	{
		for (int i = 0; i < MAX_KISSES; i++)
		{
			if (kisses[i].active != EMPTY)
			{
				// y advances first and x is rebuilt from baseX and the current path offset; the
				// landing check uses the new y.
				kisses[i].y += fallSpeed;
				kisses[i].x = kisses[i].baseX + fallPaths[kisses[i].pathIndex][kisses[i].pathStep]*laneStep/10;

				if (kisses[i].y >= landY)
				{
					kisses[i].active = EMPTY;
					activeKisses--;

					// The fall starts at the kiss's last x, and each landing plays a sound and a
					// vibration.
					addFall(kisses[i].x);

					SoundEffects.play(1);
					SoundEffects.vibrate(0);
				}
				kisses[i].pathStep++;

				// pathStep stops at the last index, so the kiss keeps its final offset until it
				// lands or is caught.
				if(kisses[i].pathStep==fallPaths[kisses[i].pathIndex].length)
				{
					kisses[i].pathStep--;
				}
			}
		}

		catchKisses();

		// A kiss appears every spawnInterval + 2 steps, since the counter counts from 0 up past
		// spawnInterval; an interval of 8 gives one every 10 steps.
		if (spawnTick > spawnInterval)
		{
			spawnTick = 0;
			spawnRandomKiss();
		}
		else spawnTick++;

	}

	private void updateFalls()
	{
		for (int i = 0; i < MAX_FALLS; i++)
		{
			// A fall is finished once drawScene has raised its frame to 4; freeing it here makes
			// it a miss.
			if (falls[i].x != NO_KISS && falls[i].frame>=4)
			{
				falls[i].x = NO_KISS;
				activeFalls--;
				misses++;

				// From the third miss on, steps stop and paint shows the game-over screen.
				if (misses >= 3)
				{
					running = false;
					gameOver = true;
				}
			}
		}
	}

	private class Kiss
	{
		/**
		 * active is EMPTY for a free slot and 1 for a kiss in play; frame picks which half of the
		 * kiss sheet is drawn.
		 */
		int phase, hold, active, pathIndex, pathStep;
		int baseX = 0, frame = 0;
		int x,y;
		public boolean saveKiss(DataOutputStream out)
		{
			try
			{
				// A free slot writes nothing, which keeps the saved kisses equal to the saved
				// count.
				if (active == EMPTY) return true;
				out.writeInt(x);
				out.writeInt(pathIndex);
				out.writeInt(pathStep);
				out.writeInt(baseX);
				out.writeInt(y);
			}
			catch (IOException ie) { return false; }
			return true;
		}
	}

	private class KissFall
	{
		/**
		 * x is NO_KISS for a free slot; frame is the animation step drawScene raises on each
		 * paint.
		 */
		int x,frame = 0;
		public boolean saveFall(DataOutputStream out)
		{
			try
			{
				if (x == NO_KISS) return true;
				out.writeInt(x);
			}
			catch (IOException ie) { return false; }
			return true;
		}
	}
}
