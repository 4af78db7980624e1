import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Asks user's name with a "drawn" keyboard.
 */
final class AssetLoader extends FullScreenCanvas {
  /**
   * The cursor is drawn in this color.
   */
  static final int cursorColor = 0xcf0c00;
  private static Image keyImage;
  private static int keyCellWidth; // width of one image "button" in keyboard
  static String enteredName = "";
  private static int cursorColumn, cursorRow;
  /**
   * A 3x10 grid matching the key image. The last two cells of row 2 are backspace (column 8) and
   * OK (column 9); both are handled before any grid lookup, so their zero chars are never added.
   */
  private static char[][] charGrid = {
    {
      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j'
    },
    {
      'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't'
    },
    {
      'u', 'v', 'w', 'x', 'y', 'z', '@', '.', (char) 0, (char) 0
    }
  };
  static AssetLoader instance;

  /** Frees the keyboard image */
  public void hideNotify() {
    // paint reloads the image when it is next needed.
    keyImage = null;  // Key image is created in paint. Here we free the memory it uses.
  }
  
  static void create() {
    instance = new AssetLoader();
  }

  /**
   * Checks which key the user pressed and acts accordingly.
   * Changes cursor's position if one of the arrow keys was pressed, adds
   * pressed character to enteredName variable if fire was pressed.
   *
   * @param keyCode key's id code
   */
  protected void keyPressed(int keyCode) {
    // Keys are mapped through GameEngine's action mapping.
    int act = GameEngine.instance.getGameAction(keyCode);
    
    if (act == Canvas.FIRE) {
      // Saves the score and switches to the top ten list, returning without a repaint.
      if (cursorColumn == 9 && cursorRow == 2) { // User pressed OK !!
        HighScoreManager.addScore(KissGame.score, enteredName);
        GameEngine.instance.showTopTen();
        return;

      } else if (cursorColumn == 8 && cursorRow == 2) { // Backspace
        if (enteredName.length() > 0) {
          enteredName = enteredName.substring(0, enteredName.length() - 1);
        }
      } else if (enteredName.length() < 12) {
        enteredName += charGrid[cursorRow][cursorColumn]; // Just add a char
      }
    }
    // The cursor stops at the grid edges (rows 0..2, columns 0..9) and never wraps.
    if (act == Canvas.UP) {
      if (cursorRow > 0) {
        cursorRow--;
      }
    } else if (act == Canvas.DOWN) {
      if (cursorRow < 2) {
        cursorRow++;
      }
    } else if (act == Canvas.LEFT) {
      if (cursorColumn > 0) {
        cursorColumn--;
      }
    } else if (act == Canvas.RIGHT) {
      if (cursorColumn < 9) {
        cursorColumn++;
      }
    }
    repaint();
    serviceRepaints();
  }

  /**
   * Paints current state of name input screen to given graphics.
   * 
   * @param g graphics to paint to
   */
  public void paint(Graphics g) {
    if (keyImage == null) {
      keyImage = GameMidlet.loadImage("key");
      // There is 1 pixel empty space between the 10 button images for placing the cursor rectangle
      keyCellWidth = (keyImage.getWidth() - 1) / 10;
    }

    // Clear area
    g.setFont(ScrollList.font);
    g.setColor(ScrollList.backgroundColor);
    g.fillRect(0, 0, ScrollList.screenWidth, ScrollList.screenHeight);

    // Draw bubble
    g.setColor(ScrollList.whiteColor);
    g.drawRoundRect(ScrollList.margin, ScrollList.lineHeight + ScrollList.margin,
      ScrollList.screenWidth - ScrollList.margin * 2,
      ScrollList.bodyHeight - ScrollList.lineHeight - ScrollList.margin * 2,
      ScrollList.arcSize, ScrollList.arcSize);

    // Draw title
    g.setColor(ScrollList.whiteColor);
    g.drawString(TextTable.texts[27], ScrollList.screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);

    // Draw heading
    g.drawString(TextTable.texts[56] + ':', ScrollList.margin * 2 + 2 + 5, ScrollList.lineHeight + ScrollList.margin * 2, Graphics.TOP | Graphics.LEFT);

    // Draw rectangle for name
    g.setColor(ScrollList.whiteColor);
    g.drawRect(ScrollList.margin * 2 + 5, ScrollList.lineHeight * 2 + ScrollList.margin * 2,
      ScrollList.screenWidth - (ScrollList.margin * 2 + 5) * 2,
      ScrollList.lineHeight + 2);

    // Draw name into rectangle
    g.setColor(ScrollList.whiteColor);
    g.drawString(enteredName, ScrollList.margin * 2 + 2 + 5, ScrollList.lineHeight * 2 + ScrollList.margin * 2 + 1, Graphics.TOP | Graphics.LEFT);

    // Draw keyboard
    int keyTop = ScrollList.lineHeight * 3 + ScrollList.margin * 2 + 6;
    // The keyboard is centered horizontally.
    int keyLeft = (ScrollList.screenWidth - keyImage.getWidth()) / 2;
    g.drawImage(keyImage, keyLeft, keyTop, Graphics.TOP | Graphics.LEFT);
    // Draw cursor
    g.setColor(cursorColor);
    // The 1 px offset and the -2 size keep the cursor inside a cell. For a 24 px cell at column 3,
    // x is keyLeft+73 and the size is 22.
    g.drawRect(keyLeft + 1 + cursorColumn * keyCellWidth, keyTop + 1 + cursorRow * keyCellWidth, keyCellWidth - 2, keyCellWidth - 2);

  }
}
