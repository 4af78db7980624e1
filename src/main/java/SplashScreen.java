import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the logo with a progress bar until loaded is set, then a title screen; key presses open
 * the main menu only once the title is shown.
 */
final class SplashScreen extends FullScreenCanvas
{
	//Image will be painted centered on the screen
	private static Image logoImage;	

	//Flag set when the application has finished loading
	static boolean loaded = false;
	
	//Flag indicating whether or not the title image is displayed
	private static boolean titleShown = false;
	
	//Timer for the progress bar
	private static Timer timer;
	
	//CONSTRUCTOR
	SplashScreen(){
		//Load the logo image
		try{
			// If the image is missing, logoImage stays null; drawImage then throws, and paint()
			// catches and logs it.
			logoImage = Image.createImage("/logo.png");
		}catch(IOException e){
		}
		
		progress = 0;
		timer = new Timer();
		// Ticks every 200 ms, starting 200 ms from now, on the timer's own thread.
		timer.scheduleAtFixedRate(new SplashTimer(), 200, 200);
	}
	
	//==================================
	//Method: handleMessage()          
	//==================================
	//Purpose: Receives a diagnostic
	//message; currently ignores it.
	//Parameters: 
	//[in] s - The message string
	//==================================
	static void handleMessage(String s)
	{
    }
	
	//==================================
	//Method: keyPressed()
	//==================================
	//Purpose: This method handles key
	//presses, including any key that
	//dismisses the title screen and
	//loads the game menu.
	//Parameters: 
	//[in] keyCode - The keycode of the
	//               key that was pressed.
	//Return value: None
	//==================================
	protected void keyPressed(int keyCode)
	{
		if(titleShown){
			// Keys pressed before the title appears are ignored.
			GameMidlet.gameEngine.showMainMenu();
			// Releases the image once the menu is shown.
			logoImage = null;
			
			//Play a tone
			SoundEffects.playTone(1);
		}
    }
	
	//Progress value for the progress bar
	private static int progress;
	
	//==================================
	//Method: paint()                    
	//==================================
	//Purpose: This method will paint the
	//the image containing the logo
	//to the display.              
	//Parameters:
	//[in] g - The graphics object. 
	//==================================
	public void paint(Graphics g)
	{
		try{
            //SPLASH SCREEN PHASE
			//Constants for the display dimensions
			int width = this.width;
            int height = this.height;
			if(!titleShown)
			{
				//Clear the screen
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, width, height);
				
				//Draw the logo image, and offset the position based
				//on the dimensions of the image.
				
				g.drawImage(
					logoImage, 
					width / 2, 
					height / 2, 
					Graphics.VCENTER | Graphics.HCENTER
					);

				//Progress bar
				g.setColor(0x000000);
				
				//Outer figure
				g.drawRect(width / 4, height - 11, width / 2, 9);
				g.setColor(0xffffff);
				g.fillRect(width / 4 + 1, height - 11 + 1, width / 2 - 2, 7);
				
				//Fill value
				g.setColor(0xffe900);
				// Fill width is the inner width * progress / 16, so the bar is full after 16
				// increments. Multiplying first keeps precision: for width 176 the inner width is
				// 86, and progress 8 gives 43.
				g.fillRect(width / 4 + 1, height - 11 + 1, (width / 2 - 2) * progress / 16, 7);
			}
			else
			{
				//Title screen phase
				
				//Clear the screen
				g.setColor(ScrollList.backgroundColor);
				g.fillRect(0, 0, width, height);
				
				g.drawImage(
						logoImage, 
						width / 2, 
						height / 2, 
						Graphics.VCENTER | Graphics.HCENTER
						);
			}
		}catch(Exception e){
			GameEngine.debugLog += "splash.paint: " + e.toString() + "\n"; 
		}
	}
	
	//==================================
	//Method: incrementProgress()
	//==================================
	//Purpose: Increments the progress
	//value for the progress bar
	//Parameters: None
	//Return value: None
	//==================================
	static void incrementProgress()
	{
		progress++;
	}
	
	//==================================
	//Class: SplashTimer
	//==================================
	//Purpose: Timer task that handles
	//timed events during the loading
	//of the game.
	//==================================
	private class SplashTimer extends TimerTask{
		public void run()
		{
			//Check if loading has finished
			if(loaded)
			{
				// Cancelling stops further ticks, so the switch to the title runs only once.
				timer.cancel();
				timer = null;
				
				//Show title screen
				titleShown = true;

				//Load title image
				
				try{
					// The title image reuses logoImage and is drawn by the same centring code.
					logoImage = Image.createImage("/title.png");
				}catch(IOException e){
				}
				repaint();
				// Blocks until the title has painted, so the sound follows the visible change.
				serviceRepaints();
				
				//Play a sound
				SoundEffects.playAlt(1);
			}
			else if(isShown())
			{
				//Still loading, just repaint to animate
				//the progress bar
				repaint();
			}
        }
    }
}
