import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * All state is static and shared by one Runnable; requestMode decides what each run() does, so
 * only one transfer should be started at a time.
 */
final class HighScoreManager implements Runnable
{
	//CONSTANTS
	static final int MAX_SCORES = 10;
	
	//Error message string
	static String lastError = "";

	//Return value (as a string) of the HTTP upload request
	static String uploadResponse;

	//FIELDS
	static HighScoreManager worker;
	static GameEngine gameEngine;

	//Array indicating whether each score has been submitted yet
	static boolean[] submitted = new boolean[MAX_SCORES];
	
	//PRIVATE FIELDS
	private static String[] names = new String[MAX_SCORES];
	private static int[] scores = new int[MAX_SCORES];
	
	//Flag indicating whether or not the user has cancelled
	//the current operation
	private static boolean cancelRequested = false;
	
	//Mode for the HTTP request
	//1 = upload
	//2 = download
	private static int requestMode = 0;
	
	//Flag indicating whether uploads have been disabled
	static boolean uploadsDisabled = false;


	//INITIALIZATION
	static void initialize()
	{
		// The same worker instance backs every Thread started by startUpload() and
		// startDownload().
		worker = new HighScoreManager();
		//Read the disable flag from the application properties
		String uploadFlag = GameMidlet.instance.getAppProperty("x-disable-uploads");
		// Any non-empty property value disables uploads, including a value such as "false".
		if(uploadFlag == null || uploadFlag.equals(""))
			return;
		uploadsDisabled = true;
	}
	
	//METHODS
	
	//==========================================
	//Method: deleteRecords()
	//==========================================
	//Purpose: Throws away existing high scores
	//by removing the record store used for them.
	//Parameters: None
	//Return value: None
	//==========================================
	 static void deleteRecords(){
        // Only the record store is removed; the in-memory arrays keep their entries until load()
        // runs again.
        RecordStoreUtil.deleteStore("HighScores");
    }
	
	//==========================================
	//Method: encodeSpaces()
	//==========================================
	//Purpose: Returns a string with spaces
	//replaced by plus signs. This method is
	//used to enable strings (particularly
	//the player name) to be included in a
	//URL.
	//Parameters:
	//[in] s -- the string to encode
	//Return value: the string with encoded spaces
	//==========================================
	private static String encodeSpaces(String s)
	{
		// A system property that the device doesn't set is sent as an empty value.
		if(s == null)
			return "";
		//Keep looking for spaces in the string, 
		//and replace them until no more are found
		while(s.indexOf(' ') != -1)
		{
			// String.replace swaps every space in one call, so this loop body runs at most once.
			// Only spaces are encoded; all other characters go into the URL unchanged.
			s = s.replace(' ', '+');
		}
		return s;
	}
	
	//==========================================
	//Method: startDownload()
	//==========================================
	//Purpose: Initiates a download of the
	//high scores via HTTP. Once finished, the 
	//scores will be in the HighScoreManager.downloadedScores 
	//string. A thread is used to prevent the
	//UI from "freezing" while the download
	//occurs.
	//Parameters: None
	//Return value: None
	//==========================================
	static void startDownload()
	{	
		//Clear the cancelRequested flag
		cancelRequested = false;
		
		//Set the download mode
		requestMode = 2;
				
		//Create and start the worker thread
		new Thread(worker).start();
	}
	
	//downloadedScores string
	private static String downloadedScores;
	
	//==========================================
	//Method: getDownloadedScores()
	//==========================================
	//Purpose: Returns the downloaded high
	//scores in string form.
	//Parameters: None
	//Return value: The downloaded high scores.
	//==========================================
	static String getDownloadedScores()
	{
		// Null until the first download completes.
		return downloadedScores;
	}
	
	//==========================================
	//Method: getName()
	//==========================================
	//Purpose: Returns the player's name
	//from the high scores list.
	//Parameters:
	//[in] rank -- the player's position
	//             in the high scores list
	//             (zero-based)
	//Return value: The player's name, or
	//"-" if there is no player.
	//==========================================
	static String getName(int rank){
		// "-" is also the placeholder that setEntries() gives empty slots.
		if(rank < 0 || rank >= MAX_SCORES)
			return "-";
		else
			return names[rank];
	}

	
	//==========================================
	//Method: getScore()
	//==========================================
	//Purpose: Returns the player's score
	//from the high scores list.
	//Parameters:
	//[in] rank -- the player's position
	//							 in the high scores list
	//						 (zero-based)
	//Return value: The player's score, or
	//-1 if not a valid player
	//==========================================
	static int getScore(int rank) {
		// Empty slots hold 0, so -1 only ever means an out-of-range rank.
		if(rank < 0 || rank >= MAX_SCORES)
			return -1;
		else
			return scores[rank];
	}
	
	//==========================================
	//Method: isHighEnough()
	//==========================================
	//Purpose: Returns a boolean value indicating
	//whether or not the player's score is
	//high enough to secure a place on the list.
	//Parameters:
	//[in] s -- the player's score
	//Return value: A boolean value indicating
	//whether or not the player's score is
	//high enough to secure a place on the list.
	//==========================================
	static boolean isHighEnough(int s){
		// Strictly greater than the lowest entry: a score equal to the last place does not
		// qualify, and with the default 0 entries a score of 0 never enters.
		return s > scores[MAX_SCORES - 1];
	}
	
	
	//==========================================
	//Method: load()
	//==========================================
	//Purpose: Reads the high scores data from
	//the record store and parses it into the
	//internal fields.
	//Parameters: None
	//Return value: None
	//==========================================
	static void load(){
		// A null result resets the table to defaults inside deserialize().
		byte[] data = RecordStoreUtil.readFirstRecord("HighScores");
		
		//Now deserialize the data
		deserialize(data);
	}
	
	//==========================================
	//Method: serialize()
	//==========================================
	//Purpose: Serializes the internal data
	//in binary format so that it can be written
	//to RMS.
	//Parameters: None
	//Return value: The serialized data, or
	//null on failure
	//==========================================
	private static byte[] serialize()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			// Record layout: 10 ints (40 bytes), then 10 names as UTF-16 chars each ended by ';',
			// then 10 booleans. Names must not contain ';', since it is the terminator
			// deserialize() looks for.
			int i;
			//Write out the scores
			for(i = 0; i < MAX_SCORES; i++)
				dos.writeInt(scores[i]);

			//Write out the names
			for(i = 0; i < MAX_SCORES; i++)
				dos.writeChars(names[i] + ';');
			
			//Write out the submitted array
			for(i = 0; i < MAX_SCORES; i++)
				dos.writeBoolean(submitted[i]);
			
			// Closing the DataOutputStream flushes it into bos before toByteArray() is taken.
			dos.close();
			byte[] data = bos.toByteArray();
			bos.close();
			return data;
		}
		catch(Exception e)
		{
			GameEngine.debugLog += "Exception in pack: " + e.toString() + "\n";
			// A null here makes save() return false without writing.
			return null;
		}
	}

	//==========================================
	//Method: addScore()
	//==========================================
	//Purpose: Adds the player's score to the list.
	//Parameters:
	//[in] s -- the player's score
	//[in] n -- the player's name
	//Return value: A boolean value indicating
	//whether or not the score was added
	//==========================================
	static boolean addScore(int s, String n){
		if(!isHighEnough(s))
				return false;
		
		// Walk up from the last slot while the entry above is <= s, so a new score ranks above
		// equal scores. Example: scores 50,40,40,10 and s = 40 stops at index 1, above both 40s.
		int i = MAX_SCORES - 1;
		
		//Search for the correct score slot
		while((i > 0) && (scores[i - 1] <= s))
			i--;
		
		//"Slide" the lower entries down one spot
		for(int j = MAX_SCORES - 1; j > i; j--)
		{
			// The copy runs from the bottom up so each entry is moved before it is overwritten;
			// the old last entry is dropped.
			scores[j] = scores[j - 1];
			names[j] = names[j - 1];
			submitted[j] = submitted[j - 1];
		}
		
		//Add the new entry
		scores[i] = s;
		names[i] = n;
		// A new entry has not been uploaded yet.
		submitted[i] = false;
		
		//Save the new entries
		save();
		
		// Returns true even if save() failed; the entry is still in memory.
		return true;
	}

	//==========================================
	//Method: setEntries()
	//==========================================
	//Purpose: Sets the contents of all entries.
	//If any of the arrays are null, the entries are
	//set to default values.
	//Parameters:
	//[in] s -- scores array
	//[in] n -- names array
	//[in] b -- submitted flags array
	//Return value: None
	//==========================================
	static void setEntries(int[] s, String[] n, boolean[] b){
		for(int i = 0; i < MAX_SCORES; i++)
		{
			// b is not checked: whenever s and n are given, b must be non-null and at least as
			// long as the shorter of them. Indexes beyond either array get default values.
			if(s == null || n == null || i >= s.length || i >= n.length)
			{
				scores[i] = 0;
				names[i] = "-";
				submitted[i] = false;
			}
			else
			{
				scores[i] = s[i];
				names[i] = n[i];
				submitted[i] = b[i];
			}
		}
	}
	
	//==========================================
	//Method: deserialize()
	//==========================================
	//Purpose: Parses the internal data
	//from binary format and stores the final
	//values in the scores, names and
	//submitted arrays.
	//Parameters:
	//[in] data -- the serialized data
	//Return value: None
	//==========================================
	private static void deserialize(byte[] data){
		if(data == null)
		{
			//No data are available for reading
			setEntries(null, null, null);
			return;
		}
		
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			// Temporary arrays mean that a read failing partway leaves the current table
			// untouched.
			int[] tempScores = new int[MAX_SCORES];
			String[] tempNames = new String[MAX_SCORES];
			boolean[] tempSubmitted = new boolean[MAX_SCORES];
			char c;
			StringBuffer sb = new StringBuffer();
			
			int i;
			//Read out the scores
			for(i = 0; i < MAX_SCORES; i++)
				tempScores[i] = dis.readInt();
			
			//Read out the names
			for(i = 0; i < MAX_SCORES; i++)
			{
				sb.delete(0, sb.length());
				// Reads chars until the ';' terminator. A truncated record throws EOFException and
				// reaches the catch block.
				while((c = dis.readChar()) != ';')
					sb.append(c);
				// Names longer than 10 characters are cut to their first 10.
				tempNames[i] = sb.toString();
				
				//Shorten the name if it is too long
				if(tempNames[i].length() > 10)
					tempNames[i] = tempNames[i].substring(0, 10);
			}

			//Read out the submitted flags
			for(i = 0; i < MAX_SCORES; i++)
				tempSubmitted[i] = dis.readBoolean();
			
			dis.close();
			bis.close();
			
			// Only reached once every field has been read.
			setEntries(tempScores, tempNames, tempSubmitted);
		}
		catch(Exception e)
		{
			// On failure, the in-memory arrays keep whatever they held before.
			GameEngine.debugLog += "Exception in unpack: " + e.toString() + "\n";
		}
	}
	
	//==========================================
	//Method: save()
	//==========================================
	//Purpose: Writes the high scores data to
	//the record store.
	//Parameters: None
	//Return value: A boolean value indicating
	//whether or not the data were saved
	//==========================================
	static boolean save(){
		//Serialize the data
		byte[] data = serialize();
		
		if(data == null)
			return false;
		
		//Save the data to RMS
		return RecordStoreUtil.writeRecord("HighScores", data);
	}

	//==========================================
	//Method: startUpload()
	//==========================================
	//Purpose: Uploads the top high score to the
	//server via HTTP. A thread is used to prevent
	//the UI from "freezing" while the upload
	//occurs.
	//Parameters: None
	//Return value: None
	//==========================================
	static void startUpload()
	{
		//Clear the cancelRequested flag
		cancelRequested = false;
		
		//Set the mode
		requestMode = 1;
				
		//Create and start the worker thread
		new Thread(worker).start();
	}
	
	//==========================================
	//Method: requestCancel()
	//==========================================
	//Purpose: Sets a flag indicating that the
	//user has requested a cancel of the
	//current operation. This method should be
	//called from another thread.
	//Parameters: None
	//Return value: None
	//==========================================
	static void requestCancel()
	{
		// This does not interrupt a transfer in progress. run() checks the flag only after the
		// transfer finishes or fails, and then skips the UI callback.
		cancelRequested = true;
	}

	//==========================================
	//Method: run()
	//==========================================
	//Purpose: Handles the low-level networking
	//involved in interfacing with the
	//web server in order to upload a score
	//or retrieve the current high scores.
	//Parameters: None
	//Return value: None
	//==========================================
	public void run()
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			int ch;

			// Any mode other than 1 performs a download.
			if(requestMode == 1)
			{
				//Upload the score to the server
				String uploadUrl = "http://www.highscores.example/hiscores/upload2.php?";
				
				//Include the game identifier 
				uploadUrl += "game=DK1";
								
				//Add the player's name and score
				uploadUrl += "&name=" + encodeSpaces(getName(0)) + "&score=" + getScore(0);
				
				//Add some system details
				uploadUrl += "&platform=" + encodeSpaces(System.getProperty("microedition.platform"));
				uploadUrl += "&conf="+encodeSpaces(System.getProperty("microedition.configuration"));
				uploadUrl += "&prof="+encodeSpaces(System.getProperty("microedition.profiles"));
				
				// Only the rank 0 entry is uploaded, as GET query parameters.
				HttpConnection hcon = (HttpConnection)Connector.open(uploadUrl);
				//Retrieve reply
				InputStream is = hcon.openDataInputStream();
				while((ch = is.read()) != -1)
					sb.append((char)ch);
				
				is.close();
				hcon.close();
				
				uploadResponse = sb.toString();
				// Keeps the text between the first `enter">` (7 characters long, hence +7) and the
				// first "</p>". If "</p>" is absent, end is -1 and substring throws into the catch
				// block.
				int start = uploadResponse.indexOf("enter\">") + 7;
				int end = uploadResponse.indexOf("</p>");
				uploadResponse = uploadResponse.substring(start, end);
				
				//Mark the score as submitted
				submitted[0] = true;
				
				//Check if the user had cancelled
				if(cancelRequested){
					// By this point submitted[0] is already true, in memory only until the next
					// save(). A cancel only suppresses the UI callback.
					cancelRequested = false;
					return;
				}
				
				//Notify the UI that the upload is done
				GameEngine.instance.showUploadResponse();
			}
			else
			{
				String downloadUrl = "http://www.highscores.example/hiscores/download2.php?game=DK1";
					
				HttpConnection hcon = (HttpConnection)Connector.open(downloadUrl);
							
				InputStream is = hcon.openDataInputStream();
				while((ch = is.read()) != -1)
					sb.append((char)ch);
				
				is.close();
				hcon.close();
				
				downloadedScores = sb.toString();
				
				//Remove the HTML tags from the scores
				int start = downloadedScores.indexOf("enter\">") + 7;
				int end = downloadedScores.indexOf("</p>");
				downloadedScores = downloadedScores.substring(start, end);
				
				//Check if the user had cancelled
				if(cancelRequested){
					cancelRequested = false;
					return;
				}				
				
				//Notify the UI that the download is done
				GameEngine.instance.showDownloadedScores();
			}
		}
		catch(Exception e)
		{
			//Check if the user had cancelled
			if(cancelRequested){
				// A failure after a cancel is silent apart from the log line below.
				cancelRequested = false;
			}
			else
			{
				//Display an error
				lastError = e.toString();
				// lastError is set first so the view can read it in showTransferError().
				GameEngine.instance.showTransferError();
			}
			
			GameEngine.debugLog += "http exception: " + e.toString() + "\n";
		}
	}
}
