package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapped multi-line text.
 */
public class DialogBox {
    String[] lines;
    String currentId;
    int scrollX;
    int scrollSpeed;
    int lineHeight;
    int waitFlag;
    int currentLine;
    int charIndex;
    int frame;

    void setColors(int mode, int color, int color2) {
    }

    void setColorsAndHeight(int mode, int color, int color2, int height) {
    }

    void setStyle(int mode, int color, int color2, int gap) {
    }

    void setColorsAndSize(int mode, int color, int color2, int width, int height) {
    }

    String[] wrapText(String text, int width) {
        return lines;
    }

    int getTextHeight() {
        return 0;
    }

    int textWidth(String s) {
        return 0;
    }

    void draw(Graphics g, int x, int y) {
    }

    void paintLines(Graphics g, int x, int y, int first, int count) {
    }
}
