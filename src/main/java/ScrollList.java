/*
 * Draws a titled, framed list on the GameEngine canvas in one of three modes: plain text rows, a
 * selectable menu, or numbered name/value pairs. Key presses either scroll the list or go to
 * GameEngine.handleMenuCommand. Rows come from addItem, setItems, or setText, which word-wraps a
 * string with wrapText. Layout sizes and images are static and shared by every list: the first
 * constructor loads the images and setSize derives the sizes from the screen. paint recomputes
 * visibleCount on each call and handleKey scrolls against that value, which stays 0 until the
 * first paint.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollList {

    final static byte TYPE_PLAIN = 0;
    final static byte TYPE_SELECTABLE = 1;
    final static byte TYPE_PAIRS = 2;

    static Image backgroundImage;
    static Image titleImage;
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final int highlightColor = 0xffe900;
    static final int textColor = 0xffffff;
    static final int backgroundColor = 0xdd0077;
    static final int whiteColor = 0xffffff;
    static final int lineHeight = font.getHeight() + 2;
    /**
     * Corner radius of the frame and the gap used around it; both scale with screen width in
     * setSize.
     */
    static short arcSize;
    static short margin;
    /**
     * Screen height minus the title image height, or the full height when no title image loaded;
     * everything below the image is drawn in this area.
     */
    static short bodyHeight;
    static short screenWidth;
    static short screenHeight;

    protected int itemCount;
    protected Vector items;
    /**
     * Value passed to handleMenuCommand for each row, looked up by row index.
     */
    protected int[] itemTypes;
    protected int selectedIndex;
    protected int callbackId;
    protected int visibleCount;
    protected int itemTotal; // total number of items to display
    protected int scrollOffset;
    /**
     * Width of "10. ", the space reserved for pair-mode row numbers, which are right-aligned to
     * it.
     */
    protected int numberWidth = font.stringWidth("10. ");
    protected byte mode;
    protected int textWidth;
    String title;

    protected ScrollList() {
    }

    protected ScrollList(int callbackId, String title, Image backgroundImage, Image titleImage, byte mode) {
        this.callbackId = callbackId;
        if (ScrollList.backgroundImage == null) // only do it once
        {
            try {
                ScrollList.backgroundImage = Image.createImage("/bg_image.png");
            } catch (IOException getOut) {
            }
        }
        if (ScrollList.titleImage == null) {
            try {
                ScrollList.titleImage = Image.createImage("/uptitle.png");
            } catch (IOException getOut) {
            }
        }
        this.mode = mode;
        // addItem can fill only these ten slots; an eleventh call throws
        // ArrayIndexOutOfBoundsException from the array store.
        itemTypes = new int[10]; // max 10 items
        items = new Vector();
        this.title = title;
        // Runs after the image loads so that setSize can subtract the title image height from the
        // body.
        setSize(GameEngine.instance.getWidth(), GameEngine.instance.getHeight());
    }

    /**
     * Appends one string and records its type at the same index. That type is what handleMenuCommand
     * later receives.
     */
    void addItem(String s, int type) {
        items.addElement(s);
        itemTypes[items.size() - 1] = type;
        itemCount = items.size();
        itemTotal = itemCount;
    }

    /**
     * Replaces the text of the first row whose type equals type and keeps the type; with no match
     * nothing changes.
     */
    void replaceItem(String item, int type) {
        for (int i = 0; i < items.size(); i++) {
            if (itemTypes[i] == type) {
                items.setElementAt(item, i);
                break;
            }
        }
    }

    /**
     * Drops the rows, title and types; any later call that reads them throws NullPointerException.
     */
    void release() {
        items.removeAllElements();
        items = null;
        title = null;
        itemTypes = null;
    }

    /**
     * In selectable mode UP and DOWN wrap around, and the selection goes to handleMenuCommand. Other
     * modes only scroll, and leaving resets to the top. visibleCount is the value from the last
     * paint.
     */
    void handleKey(int key) {
        int gameAction = 0;
        try {
            // Canvas.getGameAction throws IllegalArgumentException for a key code that is not
            // valid; gameAction then stays 0, which matches no Canvas game action, so only the raw
            // key tests below can fire.
            gameAction = GameEngine.instance.getGameAction(key);
        } catch (Exception cantHappen) {
        }

        if (mode == TYPE_SELECTABLE) {
            // The left soft key confirms the selection just as FIRE does.
            if (key == GameConstants.SOFT_KEY_LEFT) {
                GameEngine.instance.handleMenuCommand(callbackId, itemTypes[selectedIndex]);
            } else if (gameAction == Canvas.UP) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    // Wraps from the first row to the last, e.g. with five rows UP at index 0
                    // selects 4.
                    selectedIndex = itemCount - 1;
                }
                // Keeps the selection inside the visible window: with visibleCount 3, scrollOffset
                // 0 and selection 4, scrollOffset becomes 4 - 3 + 1 = 2, showing rows 2 to 4.
                if (selectedIndex < scrollOffset) {
                    scrollOffset = selectedIndex;
                } else if (selectedIndex > scrollOffset + visibleCount - 1) {
                    scrollOffset = selectedIndex - visibleCount + 1;
                }
                // serviceRepaints blocks until the queued paint has run, so the screen shows the
                // new selection before the next key is handled.
                GameEngine.instance.repaint();
                GameEngine.instance.serviceRepaints();
            } else if (gameAction == Canvas.DOWN) {
                selectedIndex++;
                // Wraps the last row back to 0; the check below then resets scrollOffset to 0.
                selectedIndex %= itemCount;
                if (selectedIndex < scrollOffset) {
                    scrollOffset = selectedIndex;
                } else if (selectedIndex > scrollOffset + visibleCount - 1) {
                    scrollOffset = selectedIndex - visibleCount + 1;
                }
                GameEngine.instance.repaint();
                GameEngine.instance.serviceRepaints();
            } else if ((gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM5)) {
                GameEngine.instance.handleMenuCommand(callbackId, itemTypes[selectedIndex]);
            }
        } else // not selectable; either we have paired entries or plain text
        {
            // The right soft key leaves the list; scrollOffset is reset so the list opens at the
            // top next time.
            if (key == GameConstants.SOFT_KEY_RIGHT) {
                GameEngine.instance.handleMenuCommand(callbackId, 0);
                scrollOffset = 0;
            } else if (gameAction == Canvas.UP) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                GameEngine.instance.repaint();
                GameEngine.instance.serviceRepaints();
            } else if (gameAction == Canvas.DOWN) {
                // Stops once the last row is in view: with itemTotal 12 and visibleCount 5 the
                // offset goes no higher than 7. In pairs mode itemTotal counts pairs.
                if (scrollOffset < itemTotal - visibleCount) {
                    scrollOffset++;
                }
                GameEngine.instance.repaint();
                GameEngine.instance.serviceRepaints();
            } else if ((gameAction == Canvas.FIRE) || (key == Canvas.KEY_NUM5)) {
                GameEngine.instance.handleMenuCommand(callbackId, 0);
                scrollOffset = 0;
            }
        }
    }

    void keyPressed(int key) {
        handleKey(key);
    }

    void paint(Graphics g) {
        int i, width, line;
        try {
            if (mode == TYPE_SELECTABLE) {
                // Five extra pixels are kept for the selection marker.
                textWidth = screenWidth - margin * 4 - 5; // arrow gfx space + 2 margins
            } else {
                textWidth = screenWidth - margin * 4; // two margins
            }
            // Rows that fit in the frame, less two for the title and hint rows: bodyHeight 160,
            // margin 4 and lineHeight 16 give (160 - 16) / 16 - 2 = 7. The loops below break only
            // once line exceeds this, so one extra row may be drawn and the clip cuts it off.
            visibleCount = (bodyHeight - margin * 4) / lineHeight - 2;
            // clear bg to avoid screen artifacts
            g.setFont(font);
            g.setColor(backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);

            if (titleImage != null) {
                g.drawImage(titleImage, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);


            }

            // Moves the origin to the top of the body area below the title image; everything until
            // the reverse translate uses body coordinates.
            g.translate(0, screenHeight - bodyHeight);

            if (backgroundImage != null) {
                g.drawImage(backgroundImage, screenWidth / 2, bodyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            line = 0;
            g.setColor(whiteColor);
            // Frame between the title row at the top and the hint row at the bottom.
            g.drawRoundRect(margin, lineHeight + margin, screenWidth - margin * 2, bodyHeight - 2 * lineHeight - margin * 3, arcSize, arcSize);


            g.setColor(whiteColor);
            g.drawString(title, screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);

            if (mode == TYPE_SELECTABLE) {
                g.setColor(textColor);
                // Clips to the frame so rows past the window do not spill over the hint.
                g.setClip(margin, lineHeight + margin, screenWidth - margin * 2, bodyHeight - 2 * lineHeight - margin * 3);
                for (i = scrollOffset; i < itemTotal; i++) {
                    if (selectedIndex == i) {
                        g.setColor(highlightColor);
                        // Row y is (line + 1) * lineHeight + margin * 2, e.g. 24 for the first row
                        // with lineHeight 16 and margin 4; the text starts after the marker space.
                        g.drawString((String) items.elementAt(i), margin * 2 + 2 + 5, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.LEFT);
                        // A 3 by 3 square to the left of the text marks the selected row.
                        g.fillRect(margin * 2 + 1, (line + 1) * lineHeight + margin * 2 + (lineHeight / 2) - 4, 3, 3);
                        g.setColor(textColor);
                    } else {
                        g.drawString((String) items.elementAt(i), margin * 2 + 2 + 5, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.LEFT);
                    }
                    line++;
                    if (line > visibleCount) {
                        break;
                    }
                }
                g.setClip(0, 0, screenWidth, bodyHeight);
                paintHint(mode, g);
            } else if (mode == TYPE_PAIRS) {
                g.setClip(margin, lineHeight + margin, screenWidth - margin * 2, bodyHeight - 2 * lineHeight - margin * 3);
                for (i = scrollOffset; i < itemTotal; i++) {
                    // Row labels count from 1 and are right-aligned to numberWidth, so the name
                    // starts at the same x on every row.
                    g.drawString("" + (i + 1) + ". ", margin * 2 + numberWidth, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.RIGHT);
                    // items holds name and value strings alternately, so row i reads elements 2i
                    // and 2i + 1; setText halves itemTotal to match.
                    g.drawString((String) items.elementAt(i * 2), margin * 2 + numberWidth, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString((String) items.elementAt(i * 2 + 1), screenWidth - margin * 2, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.RIGHT);
                    line++;
                    if (line > visibleCount) {
                        break;
                    }
                }
                // Clip back to the whole body so the hint on the bottom row can be drawn.
                g.setClip(0, 0, screenWidth, bodyHeight);
                paintHint(mode, g);
            } else // plain
            {
                g.setClip(margin, lineHeight + margin, screenWidth - margin * 2, bodyHeight - 2 * lineHeight - margin * 3);
                for (i = scrollOffset; i < itemTotal; i++) {
                    g.drawString((String) items.elementAt(i), margin * 2, (line + 1) * lineHeight + margin * 2, Graphics.TOP | Graphics.LEFT);
                    line++;
                    if (line > visibleCount) {
                        break;
                    }
                }
                g.setClip(0, 0, screenWidth, bodyHeight);
                paintHint(mode, g);
            }
            // The scrollbar and arrows appear only when some rows are hidden.
            if (itemTotal > visibleCount) {
                // draw scrollbar
                g.setColor(whiteColor);

                // Thumb length is the window height scaled by visible rows over all rows:
                // visibleCount 7, lineHeight 16 and itemTotal 14 give 7 * 16 * 7 / 14 = 56 pixels.
                // The next line places it scrollOffset * 112 / 14 pixels down, e.g. 56 at offset
                // 7.
                width = visibleCount * lineHeight * visibleCount / itemTotal;
                g.fillRect(screenWidth - 2, lineHeight + margin * 2 + scrollOffset * (lineHeight * visibleCount) / itemTotal, 2, width);
                // up and down arrow.
                if (scrollOffset != 0) {
                    int arrowstart = bodyHeight - lineHeight - margin + 2;
                    g.drawLine(screenWidth / 2, arrowstart, screenWidth / 2 + 3, arrowstart + 3);
                    g.drawLine(screenWidth / 2, arrowstart, screenWidth / 2 - 3, arrowstart + 3);
                    g.drawLine(screenWidth / 2 - 3, arrowstart + 3, screenWidth / 2 + 3, arrowstart + 3);
                }
                // Downward triangle at the bottom edge while rows below the window are hidden.
                if (scrollOffset + visibleCount < itemTotal) {
                    g.drawLine(screenWidth / 2, bodyHeight - 1, screenWidth / 2 + 3, bodyHeight - 4);
                    g.drawLine(screenWidth / 2, bodyHeight - 1, screenWidth / 2 - 3, bodyHeight - 4);
                    g.drawLine(screenWidth / 2 - 3, bodyHeight - 4, screenWidth / 2 + 3, bodyHeight - 4);
                }
            }
            // Undoes the earlier translate so the caller's later drawing uses screen coordinates.
            g.translate(0, bodyHeight - screenHeight); // reset translation

        } catch (Exception e) {
            GameEngine.debugLog += "Exception in SS.paint: " + e.toString() + '\n';
        }
    }

    /**
     * Appends the lines after any existing rows and uses indices itself as the row types, so
     * indices needs an entry for every row that can be selected.
     */
    void setItems(String[] textLines, int[] indices) {
        int i;
        for (i = 0; i < textLines.length; i++) {
            items.addElement(textLines[i]);
        }
        itemTypes = indices;
        itemCount = items.size();
        itemTotal = itemCount;
    }

    /**
     * Replaces the rows with text wrapped to the current width; textWidth is worked out here as in
     * paint because wrapping can happen before the first paint.
     */
    void setText(String entries) {
        try {
            if (mode == TYPE_SELECTABLE) {
                textWidth = screenWidth - margin * 4 - 5; // arrow gfx space + 2 margins
            } else {
                textWidth = screenWidth - margin * 4; // two margins
            }
            items = wrapText(entries, textWidth, font);
            itemTotal = items.size();
            if (mode == TYPE_SELECTABLE) {
                // Only selectable mode updates itemCount, which handleKey uses for wrapping. Each
                // row's type is its index.
                itemCount = itemTotal;
                itemTypes = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    itemTypes[i] = i;
                }
            } else if (mode == TYPE_PAIRS) {
                // Each pair uses two wrapped rows, so an odd count leaves the last row undrawn,
                // e.g. 7 rows give 3 pairs.
                itemTotal /= 2;
            }

        } catch (Exception e) {
            GameEngine.debugLog += "setText Exception: " + e.toString() + '\n';
        }
    }

    /**
     * The hint comes from TextTable slot 9 for selectable lists and slot 10 for the rest.
     */
    protected void paintHint(int mode, Graphics g) {
        if (mode == TYPE_SELECTABLE) // selectable lists get their hint on the left
        {
            // Drawn at bodyHeight - 1 in the translated coordinates paint sets up, which is the
            // bottom row of the screen.
            g.drawString(TextTable.texts[9], 1, bodyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        } else // all others on the right
        {
            g.drawString(TextTable.texts[10], screenWidth - 1, bodyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Sets the static layout for every list: a 176-pixel width gives arcSize 176 / 22 = 8 and
     * margin 176 / 40 = 4.
     */
    static void setSize(int w, int h) {
        screenWidth = (short) w;
        screenHeight = (short) h;
        arcSize = (short) (screenWidth / 22);
        margin = (short) (screenWidth / 40);

        // Needs titleImage loaded first to reserve its height; the constructor loads it before
        // calling here.
        if (titleImage == null) {
            bodyHeight = screenHeight;
        } else {
            bodyHeight = (short) (screenHeight - titleImage.getHeight());
        }
    }

    /**
     * Splits text into rows that fit width in font. Each newline-separated paragraph is trimmed
     * and filled word by word, breaking at the last space that fits. A single word wider than
     * width is cut and given a hyphen. Empty text returns an empty Vector, and an empty paragraph
     * yields one empty row.
     */
    static Vector wrapText(String text, int width, Font font) {
        Vector result = new Vector();
        boolean singleWord = false;
        int a = 0; // index into string
        int b = 0; // index into string
        int i = 0; // next space
        int j; // next space
        String s;
        int k = 0;
        int l;
        int textwidth = 0;

        while (b != text.length()) {
            // b ends the current paragraph at the next newline, or at the end of the text for the
            // last paragraph, which also ends the outer loop.
            b = text.indexOf('\n', a);
            if (b == -1) {
                b = text.length();
            }
            s = "";
            try {
                s = text.substring(a, b).trim(); // !!!!!! TRIM ORIGINAL TEXTS!!!!
                k = 0;
            } catch (Exception e) {
                GameEngine.debugLog += "substring1: " + e.toString() + '\n';
                k = 0;
            }
            // k is where the current row starts, i the last space tested and j the next space; l
            // counts words tried since the row began.
            j = 0;
            i = 0;
            l = 0;
            singleWord = false;
            while (true) // just for breaks
            {
                i = j;
                j = s.indexOf(' ', i + 1);
                if (j == -1) {
                    j = s.length();
                    singleWord = true;
                }
                l++;
                try {
                // Width of the row so far, from k up to the next space.
                textwidth = font.substringWidth(s, k, (j - k));
                } catch (Exception e) {
                    GameEngine.debugLog += "substringwidth: " + k + " " + j + " " + s.length() + " " + e.toString() + '\n';
                }
                
                
                if ((textwidth > width)) {
                    // More than one word was tried, so the row ends before the last one and the
                    // next row starts after that space.
                    if (l > 1) {
                        result.addElement(s.substring(k, i));
                        k = i + 1;
                    } else {
                        // hyphenate
                        i = k + (j - k) * (width * 9) / (textwidth * 10);
                        result.addElement(s.substring(k, i) + "-");
                        k = i;
                    }
                    j = k;
                    l = 0;
                } else if (singleWord) {
                    result.addElement(s.substring(k, j));
                    a = b + 1;
                    break;
                }
            }
        }
        return result;
    }
}
