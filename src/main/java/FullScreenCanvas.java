/*
 * Abstract full-screen canvas that stores its width and height at construction and updates them
 * whenever sizeChanged reports new dimensions.
 */
import com.nokia.mid.ui.FullCanvas;

abstract class FullScreenCanvas extends FullCanvas {
    int height;
    int width;

    protected FullScreenCanvas() {
        setFullScreenMode(true);
        height = getHeight();
        width = getWidth();
    }
    
    protected void sizeChanged(int w, int h) {
        height = h;
        width = w;
    }
    
    public void setFullScreenMode(boolean mode) {
    }

}
